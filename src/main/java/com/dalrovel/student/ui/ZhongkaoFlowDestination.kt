package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.journey.ZhongkaoFlowScreen

/**
 * Body of the zhongkao route. It reads nothing from the back stack entry.
 */
@OptIn(ComposeCompilerApi::class)
internal class ZhongkaoFlowDestination(
	private val api: ApiClient,
	private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
	
	override operator fun invoke(
	`$this$composable`: AnimatedContentScope,
	it: NavBackStackEntry,
	`$composer`: Composer,
	`$changed`: Int,
	) {
		// The start here and the end at the bottom both depend on isTraceInProgress, so they stay
		// paired within one call.
		if (isTraceInProgress()) {
			traceEventStart(
				1804684315,
				`$changed`,
				-1,
				"com.dalrovel.student.ui.RootNav.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RootNav.kt:364)",
			)
		}
		val api1: ApiClient = api
		val nav1: NavHostController = nav
		`$composer`.startReplaceableGroup(1455259902)
		// Keeps one popBackStack lambda per nav instance, so recomposition does not hand the
		// screen a fresh callback.
		val invalid: Boolean = `$composer`.changedInstance(nav1)
		val controller: NavHostController = nav
		val backValue: Any?
			val remembered: Any? = `$composer`.rememberedValue()
			backValue =
				if (invalid || remembered == Composer.Empty) {
					val value: Any = object : Function0<Unit> {
						override fun invoke() {
							controller.popBackStack()
						}
					}
					`$composer`.updateRememberedValue(value)
					value
				} else {
					remembered
				}
		`$composer`.endReplaceableGroup()
		ZhongkaoFlowScreen(api1, backValue as Function0<Unit>, `$composer`, 0)
		if (isTraceInProgress()) {
			traceEventEnd()
		}
	}
}
