/*
 * Finds the device's province and city without prompting the user, and returns null on any
 * failure. resolve first returns a region cached in SharedPreferences within six hours. Otherwise,
 * when coarse location is granted, it takes the newest last-known fix, or one fresh fix on Android
 * 11+. It then reverse-geocodes that fix through ApiClient.regeo and caches the result. The
 * "asked" flag is stored in the same preferences file, but resolve never reads it.
 */
package com.dalrovel.student.data

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import java.util.concurrent.Executors

/**
 * 设备所在省市定位。
 *
 * • 只检查 COARSE 位置权限；
 * • 已授予 → 用系统最近一次缓存位置；Android 11+ 补一次 getCurrentLocation 兜底；
 * • 逆地理结果写缓存（≤6h），连续使用不再重复打网络；
 * • 任何失败 → 返回 null。
 */
object DeviceRegionProvider {

    private const val KEY_ASKED = "loc_perm_asked"
    private const val KEY_CACHE = "loc_region_cache" // "province|provinceShort|city|cityShort"
    private const val KEY_CACHE_AT = "loc_region_cache_at"
    /**
     * Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000.
     */
    private const val CACHE_MS = 6 * 60 * 60 * 1000L

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("dalrovel_student", Context.MODE_PRIVATE)

    fun hasPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

    /** 用户是否已被询问过位置权限。 */
    fun alreadyAsked(context: Context): Boolean = prefs(context).getBoolean(KEY_ASKED, false)

    fun markAsked(context: Context) {
        prefs(context).edit().putBoolean(KEY_ASKED, true).apply()
    }

    /** 6h 内的缓存省市，免去重复网络与定位。 */
    private fun cached(context: Context): DeviceRegion? {
        val p = prefs(context)
        val at = p.getLong(KEY_CACHE_AT, 0L)
        // When nothing was ever saved, at is 0, so the age exceeds CACHE_MS and the cache counts
        // as a miss.
        if (System.currentTimeMillis() - at > CACHE_MS) return null
        val parts = p.getString(KEY_CACHE, null)?.split("|") ?: return null
        // Needs all four joined fields and a non-blank provinceShort; anything else is treated as
        // a miss.
        if (parts.size < 4 || parts[1].isBlank()) return null
        return DeviceRegion(parts[0], parts[1], parts[2], parts[3])
    }

    private fun saveCache(context: Context, r: DeviceRegion) {
        prefs(context).edit()
            .putString(KEY_CACHE, listOf(r.province, r.provinceShort, r.city, r.cityShort).joinToString("|"))
            .putLong(KEY_CACHE_AT, System.currentTimeMillis())
            .apply()
    }

    /** 全部已启用 provider 里取最新的缓存位置。 */
    private suspend fun lastKnown(context: Context): Location? = withContext(Dispatchers.IO) {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return@withContext null
        val providers = runCatching { lm.getProviders(true) }.getOrDefault(emptyList())
        // Each provider is queried on its own, so a provider that throws is dropped rather than
        // failing the lookup; the fix with the largest time wins.
        providers.mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }
    }

    /** Android 11+ 单次定位兜底（最大 8s）。 */
    private suspend fun currentOnce(context: Context): Location? {
        // getCurrentLocation needs API 30 (R), so older devices rely only on last-known fixes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        // The network provider is tried before GPS, and the first enabled one is used.
        val provider = listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
            .firstOrNull { runCatching { lm.isProviderEnabled(it) }.getOrDefault(false) }
            ?: return null
        val executor = Executors.newSingleThreadExecutor()
        return try {
            withTimeoutOrNull(8_000L) {
                suspendCancellableCoroutine { cont ->
                    val cs = CancellationSignal()
                    // When the 8s timeout cancels the coroutine, the platform request is cancelled
                    // too.
                    cont.invokeOnCancellation { cs.cancel() }
                    try {
                        lm.getCurrentLocation(provider, cs, executor) { loc ->
                            if (cont.isActive) cont.resume(loc)
                        }
                    } catch (_: Throwable) {
                        if (cont.isActive) cont.resume(null)
                    }
                }
            }
        } finally {
            // A new executor is made on every call, so it is shut down on every exit path.
            executor.shutdown()
        }
    }

    /** 0 弹框：缓存优先 → 已授权则定位+逆地理 → 否则 null。 */
    suspend fun resolve(context: Context, api: ApiClient): DeviceRegion? {
        cached(context)?.let { return it }
        if (!hasPermission(context)) return null
        val loc = lastKnown(context) ?: currentOnce(context) ?: return null
        // Longitude is passed before latitude. If geocoding fails, nothing is cached, so the next
        // call tries again.
        val region = runCatching { api.regeo(loc.longitude, loc.latitude) }.getOrNull() ?: return null
        saveCache(context, region)
        return region
    }
}
