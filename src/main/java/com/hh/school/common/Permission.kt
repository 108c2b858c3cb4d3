/*
 * Tracks the app's Bluetooth and fine-location runtime permissions in two Compose-observable flags
 * shared across the app. The check functions read Accompanist permission state during composition
 * and update the flags. The request functions also launch the system permission dialog for
 * anything not yet granted. Every function is composable, so it must be called from inside a
 * composition.
 */
package com.hh.school.common

import android.Manifest
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.accompanist.permissions.rememberPermissionState

object Permission {
    /**
     * Backed by mutableStateOf, so any composable reading these flags recomposes when they change.
     */
    var bluetoothState by mutableStateOf(false)
    var locationState by mutableStateOf(false)

    /**
     * 检查蓝牙权限
     */
    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    public fun checkBluetooth() {
        var permissions: List<String>
        // On API 31 (S) and above the three newer Bluetooth permissions are needed; older releases
        // use the two legacy ones.
        permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE
            )
        } else
            listOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
            )

        var permStateList = rememberMultiplePermissionsState(permissions)
        var granted = 0

        // Counts only entries whose name matches the requested list at the same index; with 2 of 3
        // granted, granted ends at 2.
        permStateList.permissions.forEachIndexed() { index, permState ->
            if (permState.permission == permissions[index]) {
                if (permState.status.isGranted) granted++
            }
        }
        // The flag is set only when every listed permission is granted, and this function never
        // sets it back to false.
        if (granted == permissions.size)
            bluetoothState = true
    }

    /**
     * 申请蓝牙权限
     */
    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    public fun requestBluetooth() {
        System.out.println("request bluetooth permission")
        var permissions: List<String>
        permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE
            )
        } else
            listOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
            )

        var blueToothPermState = rememberMultiplePermissionsState(permissions)
        blueToothPermState.permissions.forEachIndexed() { index, permState ->
            if (permState.permission == permissions[index]) {
                if (permState.status.isGranted) {
                    if (!bluetoothState) bluetoothState = true
                } else {
                    // SideEffect runs after a successful composition, so the dialog is launched
                    // outside composition itself.
                    SideEffect {
                        permState.launchPermissionRequest()
                    }
                }
            }
        }
    }

    /**
     * 检查位置权限
     */
    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    public fun checkLocation() {
        val locationPerm = rememberPermissionState(Manifest.permission.ACCESS_FINE_LOCATION)
        // Unlike the Bluetooth check, this syncs both ways, so a revoked permission resets
        // locationState to false.
        if (locationState != locationPerm.status.isGranted) {
            locationState = locationPerm.status.isGranted
        }
    }

    /**
     * 申请位置权限
     */
    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    public fun requestLocation() {
        System.out.println("request location permission")
        val locationPerm = rememberPermissionState(Manifest.permission.ACCESS_FINE_LOCATION)
        if (locationPerm.status.isGranted) {
            locationState = true
        } else {
            // Launched after composition; once the user grants it, Accompanist updates the status
            // and the next recomposition sets locationState.
            SideEffect {
                locationPerm.launchPermissionRequest()
            }
        }
    }
}
