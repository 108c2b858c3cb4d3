/*
 * Pages through an institution's articles and keeps the accumulated list in LiveData. Callers run
 * init to reset the state, then loadMore for each next page. loadMore advances currentPage before
 * getList reads it. The response handler then sets currentPage, total and isFinish from the
 * server's answer. A failed or rejected call steps currentPage back, so the same page is asked for
 * again.
 */
package com.hh.school.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.hh.school.apis.ArticleApi
import com.hh.school.http.Network
import com.hh.school.models.ArticleListModel
import com.hh.school.models.ArticleModel
import com.hh.school.models.BaseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ArticleViewModel : ViewModel() {
    private var request: ArticleApi = Network.service.create(ArticleApi::class.java)

    var list = MutableLiveData(arrayListOf<ArticleModel>())
    private var total = MutableLiveData(0)
    private var currentPage = MutableLiveData(0)
    /**
     * Sent as the page size and reused in the end-of-list check.
     */
    private val pageSize = 10
    private var isFinish = MutableLiveData(false)

    fun init() {
        isFinish.value = false
        total.value = 0
        currentPage.value = 0
        list.value = arrayListOf()
    }

    fun loadMore(institutionId: Int) {
        // Once isFinish is set, this does nothing until init clears it. Two calls made before a
        // reply each advance the page.
        if (!isFinish.value!!) {
            currentPage.value = currentPage.value!! + 1
            getList(institutionId)
        }
    }

    private fun getList(institutionId: Int = 0) {
        // A failed request gives its page back, unless init has started the list again since.
        val page = currentPage.value!!
        request.getList(
            institutionId,
            1,
            pageSize,
            page,
        ).enqueue(object : Callback<BaseModel<ArticleListModel>> {
            override fun onResponse(
                call: Call<BaseModel<ArticleListModel>>,
                response: Response<BaseModel<ArticleListModel>>
            ) {
                println("article list (${currentPage.value!!},${total.value!!}) api get")
                // A null body or a nonzero errCode counts as failure. For example, page 3 rejected
                // while currentPage is still 3 sets it back to 2.
                if (response.body()?.errCode != 0 && currentPage.value == page) currentPage.value = page - 1
                response.body()?.run {
                    if (this.errCode == 0) data?.also {
                        // The answer's page 1 replaces the list. Later pages are appended into a
                        // new list, so the list observers already hold is never mutated.
                        if (it.currentPage != 1) {
                            val temp = arrayListOf<ArticleModel>()
                            list.value?.run {
                                temp.addAll(this)
                                temp.addAll(it.data)
                            }
                            list.value = temp
                        } else list.value = it.data
                        total.value = it.total
                        currentPage.value = it.currentPage
                        // With pageSize 10 and total 25, page 3 gives 30 >= 25, so later loadMore
                        // calls stop. A total of 0 ends paging after page 1.
                        if (it.currentPage * pageSize >= it.total) isFinish.value = true
                    }
                }
            }

            override fun onFailure(call: Call<BaseModel<ArticleListModel>>, t: Throwable) {
                t.printStackTrace()
                println("article list api error")
                if (currentPage.value == page) currentPage.value = page - 1
            }
        })
    }
}
