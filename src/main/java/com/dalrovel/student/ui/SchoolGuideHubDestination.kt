package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.ui.journey.K12Stage
import com.dalrovel.student.ui.journey.SchoolGuideHubScreen

/**
 * Body of the school-guide hub route. It needs only nav, with no ApiClient.
 */
@OptIn(ComposeCompilerApi::class)
internal class SchoolGuideHubDestination(private val nav: NavHostController) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
	
	override operator fun invoke(
	`$this$composable`: AnimatedContentScope,
	it: NavBackStackEntry,
	`$composer`: Composer,
	`$changed`: Int,
	) {
		if (isTraceInProgress()) {
			traceEventStart(
				-1347824295,
				`$changed`,
				-1,
				"com.dalrovel.student.ui.RootNav.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RootNav.kt:381)",
			)
		}
		val nav1: NavHostController = nav
		`$composer`.startReplaceableGroup(1455285278)
		// A new NavHostController instance swaps in a new lambda that pops that controller.
		// Otherwise the remembered one is reused.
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
		val onBack: Function0<Unit> = backValue as Function0<Unit>
		val nav2: NavHostController = nav
		`$composer`.startReplaceableGroup(1455287025)
		val invalid2: Boolean = `$composer`.changedInstance(nav2)
		val controller2: NavHostController = nav
		val stageValue: Any?
			val remembered2: Any? = `$composer`.rememberedValue()
			stageValue =
				if (invalid2 || remembered2 == Composer.Empty) {
					val value: Any = object : Function1<K12Stage, Unit> {
						override fun invoke(s: K12Stage) {
							// The path segment is the stage's key. For example, a stage with key
							// "junior" would give "schoolStage/junior".
							controller2.navigate("schoolStage/" + s.key)
						}
					}
					`$composer`.updateRememberedValue(value)
					value
				} else {
					remembered2
				}
		`$composer`.endReplaceableGroup()
		// Each startReplaceableGroup above is closed before this call, so the groups balance.
		SchoolGuideHubScreen(onBack, stageValue as Function1<K12Stage, Unit>, `$composer`, 0)
		if (isTraceInProgress()) {
			traceEventEnd()
		}
	}
}
