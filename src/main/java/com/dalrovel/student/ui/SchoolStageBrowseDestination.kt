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
import com.dalrovel.student.ui.journey.K12Stage
import com.dalrovel.student.ui.journey.SchoolStageBrowseScreen
import java.net.URLEncoder

/**
 * Body of the per-stage browse route. Its stage comes from the route's "stage" argument.
 */
@OptIn(ComposeCompilerApi::class)
internal class SchoolStageBrowseDestination(
	private val api: ApiClient,
	private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
	
	override operator fun invoke(
	`$this$composable`: AnimatedContentScope,
	it: NavBackStackEntry,
	`$composer`: Composer,
	`$changed`: Int,
	) {
		if (isTraceInProgress()) {
			traceEventStart(
				-776594952,
				`$changed`,
				-1,
				"com.dalrovel.student.ui.RootNav.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RootNav.kt:390)",
			)
		}
		// Throws if the entry has no arguments or no "stage" string.
		val stageKey: String = it.arguments!!.getString("stage")!!
		// The stage is resolved from the argument string on every pass through this body.
		val stage: K12Stage = K12Stage.Companion.fromKey(stageKey)
		val api1: ApiClient = api
		val nav1: NavHostController = nav
		`$composer`.startReplaceableGroup(1455301022)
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
		`$composer`.startReplaceableGroup(1455302814)
		val invalid2: Boolean = `$composer`.changedInstance(nav2)
		val controller2: NavHostController = nav
		val askValue: Any?
			val remembered2: Any? = `$composer`.rememberedValue()
			askValue =
				if (invalid2 || remembered2 == Composer.Empty) {
					val value: Any = object : Function1<String, Unit> {
						override fun invoke(q: String) {
							// Encoded the same way as in the stage-matching route, so "a b"
							// becomes "aiAsk/a+b".
							controller2.navigate("aiAsk/" + URLEncoder.encode(q, "UTF-8"))
						}
					}
					`$composer`.updateRememberedValue(value)
					value
				} else {
					remembered2
				}
		`$composer`.endReplaceableGroup()
		val onAiAsk: Function1<String, Unit> = askValue as Function1<String, Unit>
		// No changed bits are passed, so the screen checks every argument itself.
		SchoolStageBrowseScreen(stage, api1, onBack, onAiAsk, `$composer`, 0, 0)
		if (isTraceInProgress()) {
			traceEventEnd()
		}
	}
}
