/*
 * Loads the user's lock list page by page, filtered by a keyword, and publishes the merged rows
 * through list. Callers call init(keyword) first, then call loadMore each time they want another
 * page. The pending call allows only one request at a time and lets answers from before the last
 * init be ignored. A successful first page replaces the rows and may start a BLE connection to the
 * first lock. update later changes or removes a single row.
 */
package com.hh.school.viewModels

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.hh.school.apis.UserLockApi
import com.hh.school.common.Lock
import com.hh.school.common.Permission
import com.hh.school.http.Network
import com.hh.school.models.BaseModel
import com.hh.school.models.UserLockListModel
import com.hh.school.models.UserLockModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserLockViewModel : ViewModel() {

    private var request: UserLockApi = Network.service.create(UserLockApi::class.java)

    /**
     * The list is always replaced with a new ArrayList, never changed in place, so that observers
     * receive each change.
     */
    var list = MutableLiveData<ArrayList<UserLockModel>>(arrayListOf())

    private var total = MutableLiveData(0)
    private var currentPage = MutableLiveData(0)
    private val pageSize = 10
    /**
     * This becomes true once the loaded pages cover total. After that, loadMore does nothing until
     * init runs again.
     */
    private var isFinish = MutableLiveData(false)
    private var keyword by mutableStateOf("")
    // The page request in flight: loadMore waits for it, and init drops it.
    private var pending: Call<BaseModel<UserLockListModel>>? = null

    fun init(keyword: String) {
        this.keyword = keyword
        this.isFinish.value = false
        this.total.value = 0
        this.currentPage.value = 0
        this.list.value = ArrayList()
        this.pending = null
    }

    fun loadMore(userId: Int) {
        // If a request is in flight, this call is ignored. It does not queue a second page.
        if (!isFinish.value!! && pending == null) {
            // The page number goes up before the request, so the first call after init asks for
            // page 1; a failed request gives it back.
            currentPage.value = currentPage.value!! + 1
            getList(userId)
        }
    }

    private fun getList(userId: Int = 0) {
        pending = request.getList(
            keyword,
            userId,
            0,
            1,
            pageSize,
            currentPage.value!!
        )
        pending!!.enqueue(object : Callback<BaseModel<UserLockListModel>> {
                override fun onResponse(
                    call: Call<BaseModel<UserLockListModel>>,
                    response: Response<BaseModel<UserLockListModel>>
                ) {
                    // An answer to a request that init dropped belongs to an earlier list.
                    if (call !== pending) return
                    pending = null
                    println("user lock list (${currentPage.value!!},${total.value!!}) api get")

                    val res = response.body()

                    // When errCode is not 0, or the body is null, the else branch gives back the
                    // raised page number, so the next loadMore asks for the same page again.
                    if (res?.errCode == 0) {
                        res.data?.let {
                            // Page 1 replaces the rows instead of appending to them, so after init
                            // the old keyword's rows are gone.
                            if (this@UserLockViewModel.currentPage.value == 1) {
                                list.value = it.data
                                // first page: connect the first lock by ble
                                if (Permission.bluetoothState && Lock.bleState() && it.data.isNotEmpty()) {
                                    it.data[0].lock?.let { lock ->
                                        Lock.connect(lock.lock_sdk_type, lock)
                                    }
                                }
                            } else {
                                // Old rows are copied first and the new page after them, keeping
                                // the server's order across pages.
                                val tmp = ArrayList<UserLockModel>()
                                list.value?.let { old ->
                                    tmp.addAll(old)
                                    tmp.addAll(it.data)
                                }
                                list.value = tmp
                            }

                            total.value = it.total
                            // The page number the server reports replaces the locally raised one.
                            currentPage.value = it.currentPage

                            // With pageSize 10 and total 25, page 2 gives 20, so loading
                            // continues, and page 3 gives 30, which ends it. A total of 0 ends
                            // loading on page 1.
                            if (currentPage.value!! * pageSize >= total.value!!) isFinish.value = true
                        }
                    } else currentPage.value = currentPage.value!! - 1
                }

                override fun onFailure(call: Call<BaseModel<UserLockListModel>>, t: Throwable) {
                    t.printStackTrace()
                    println("user lock list api error")
                    // A failure of a dropped call is logged but does not touch the page number of
                    // the current list.
                    if (call !== pending) return
                    pending = null
                    currentPage.value = currentPage.value!! - 1
                }
            })
    }

    /**
     * The row is found with indexOfLast on lock_id. If no row matches, or list is null, nothing
     * changes.
     */
    fun update(lockId: Int, status: Boolean) {
        // 更新列表的行数据
        val index = list.value?.indexOfLast {
            it.lock_id == lockId
        } ?: -1

        if (index != -1) {
            // When status is true, the row is taken out of the list.
            if (status) list.value = ArrayList(list.value!!).apply { removeAt(index) }
            else {
                // 设置失败状态, 恢复 is_cancel =0, is_delete=1
                // A changed copy of the row in a new list, so observers are told and the row redraws.
                list.value = ArrayList(list.value!!).apply { this[index] = this[index].copy(is_cancel = 0, is_delete = 1) }
            }
        }
    }

}
