/*
 * Holds at most one pending notification route in a StateFlow. A new post overwrites a route that
 * was not yet consumed, and consume resets it to null.
 */
package com.dalrovel.student.notify

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 通知点击带来的路由（"report:<taskId>"、"myReports"、"notices" …）。
 * MainActivity post，根导航用 NotifyRouteCollector 收集；路由留到导航就绪后 consume 才清空，
 * 冷启动时先到的路由不会丢。
 */
object NotifyRouteBus {
    private val _route = MutableStateFlow<String?>(null)
    val route: StateFlow<String?> = _route.asStateFlow()

    fun post(route: String) {
        _route.value = route
    }

    fun consume() {
        _route.value = null
    }
}
