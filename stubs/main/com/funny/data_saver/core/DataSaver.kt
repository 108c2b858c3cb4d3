// Stand-in for the data-saver library (com.funny.data_saver.core), which no registry here serves:
// only the members the app calls, keeping each value in the SharedPreferences it is given.
package com.funny.data_saver.core

import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

class DataSaverPreferences(private val preferences: SharedPreferences) {
    init {
        last = this
    }

    fun <T> saveData(key: String, data: T) {
        val editor = preferences.edit()
        when (data) {
            is Int -> editor.putInt(key, data)
            is Long -> editor.putLong(key, data)
            is Float -> editor.putFloat(key, data)
            is Boolean -> editor.putBoolean(key, data)
            is String -> editor.putString(key, data)
            else -> throw IllegalArgumentException("unsupported type for $key")
        }
        editor.apply()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> readData(key: String, default: T): T = when (default) {
        is Int -> preferences.getInt(key, default)
        is Long -> preferences.getLong(key, default)
        is Float -> preferences.getFloat(key, default)
        is Boolean -> preferences.getBoolean(key, default)
        is String -> preferences.getString(key, default)
        else -> throw IllegalArgumentException("unsupported type for $key")
    } as T

    companion object {
        internal var last: DataSaverPreferences? = null
    }
}

/** A state kept under [key] in the last DataSaverPreferences made; each change is saved. */
@Composable
fun <T> rememberDataSaverState(key: String, initialValue: T): MutableState<T> {
    val saver = DataSaverPreferences.last!!
    val state = remember(key) { mutableStateOf(saver.readData(key, initialValue)) }
    return remember(key) {
        object : MutableState<T> by state {
            override var value: T
                get() = state.value
                set(v) {
                    saver.saveData(key, v)
                    state.value = v
                }
        }
    }
}
