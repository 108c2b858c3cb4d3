/*
 * Holds the latest extMsg and counts how many non-empty values have been set in a row since the
 * last empty one.
 */
package com.hh.school.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class WechatViewModel : ViewModel() {
    var extMsg: MutableLiveData<String> = MutableLiveData("")
    var count: MutableLiveData<Int> = MutableLiveData(0)

    fun setExtMsg(value: String) {
        extMsg.value = value
        if (value == "") {
            count.value = 0
        } else {
            // For example, "a" then "b" gives 2, and "" resets the count to 0.
            count.value = count.value?.plus(1)
        }
    }
}
