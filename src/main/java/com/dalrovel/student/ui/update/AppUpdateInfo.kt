/*
 * Holds one offered update's version, display texts, download and store links, and force flag.
 */
package com.dalrovel.student.ui.update

data class AppUpdateInfo(
    val versionName: String,
    val versionCode: Int,
    val title: String,
    val changelog: String,
    val downloadUrl: String,
    val storeUrl: String,
    val forceUpdate: Boolean
)
