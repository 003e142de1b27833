/*
 * Holds the device region in Compose state, starting as null and filled by
 * DeviceRegionProvider.resolve. A one-time effect may ask for coarse location permission, and the
 * answer updates the permission flag, which re-runs resolution.
 */
package com.dalrovel.student.data

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * 异步解析当前设备所在地区。
 *
 * 若缺少 ACCESS_COARSE_LOCATION 且尚未询问过，自动请求系统权限；
 * 权限状态变化时重新解析。解析完成前为 null。
 */
@Composable
fun rememberDeviceRegion(api: ApiClient): State<DeviceRegion?> {
    val context = LocalContext.current
    val state = remember { mutableStateOf<DeviceRegion?>(null) }
    val hasPermission = remember { mutableStateOf(DeviceRegionProvider.hasPermission(context)) }

    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> hasPermission.value = granted }

    LaunchedEffect(Unit) {
        // Marking as asked before launching means a later composition where alreadyAsked returns
        // true will not prompt again.
        if (!hasPermission.value && !DeviceRegionProvider.alreadyAsked(context)) {
            DeviceRegionProvider.markAsked(context)
            launcher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
    }

    // Keyed on the permission flag, so it resolves once on entry and again whenever the grant
    // result changes it.
    LaunchedEffect(hasPermission.value) {
        state.value = DeviceRegionProvider.resolve(context, api)
    }

    return state
}
