package com.hh.school.config

import android.content.Context.MODE_PRIVATE
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ActivityUtils
import com.funny.data_saver.core.DataSaverPreferences

object App {
    // Preferences are opened lazily from whichever activity is on top at first access
    val dataSaver: DataSaverPreferences by lazy {
        // Throws if no activity is on top at first access, since getSharedPreferences is called on
        // it.
        DataSaverPreferences(ActivityUtils.getTopActivity().getSharedPreferences("default", MODE_PRIVATE))
    }
    /**
     * Must be assigned before first use, or access throws.
     */
    lateinit var imageResultLauncher: ActivityResultLauncher<String>
    val imageResult = MutableLiveData<List<Uri>>()
}
