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
import com.dalrovel.student.ui.university.MajorDetailScreen

/**
 * Body of the major-detail route, in the (scope, entry, composer, changed) shape that a composable
 * navigation route takes.
 */
@OptIn(ComposeCompilerApi::class)
internal class MajorDetailDestination(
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
				185380521,
				`$changed`,
				-1,
				"com.dalrovel.student.ui.RootNav.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RootNav.kt:355)",
			)
		}
		val api1: ApiClient = api
		// Throws if the entry has no arguments or no "id" string, so the route must always supply
		// one.
		val id: String = it.arguments!!.getString("id")!!
		val nav1: NavHostController = nav
		`$composer`.startReplaceableGroup(1455250782)
		// The back callback is rebuilt only when nav is a different instance or nothing is
		// remembered yet. Otherwise the screen gets the same lambda on every recomposition.
		val invalid: Boolean = `$composer`.changedInstance(nav1)
		val controller: NavHostController = nav
		val backValue: Any?
			val remembered: Any? = `$composer`.rememberedValue()
			backValue =
				if (invalid || remembered == Composer.Empty) {
					val value2: Any = object : Function0<Unit> {
						override fun invoke() {
							controller.popBackStack()
						}
					}
					`$composer`.updateRememberedValue(value2)
					value2
				} else {
					remembered
				}
		`$composer`.endReplaceableGroup()
		val onBack: Function0<Unit> = backValue as Function0<Unit>
		val nav2: NavHostController = nav
		`$composer`.startReplaceableGroup(1455252651)
		val invalid2: Boolean = `$composer`.changedInstance(nav2)
		val controller2: NavHostController = nav
		val majorValue: Any?
			val remembered2: Any? = `$composer`.rememberedValue()
			majorValue =
				if (invalid2 || remembered2 == Composer.Empty) {
					val value: Any = object : Function1<String, Unit> {
						override fun invoke(mid: String) {
							// mid is appended without encoding, so it must fit in one path
							// segment. For example, "12" gives "major/12".
							controller2.navigate("major/" + mid)
						}
					}
					`$composer`.updateRememberedValue(value)
					value
				} else {
					remembered2
				}
		`$composer`.endReplaceableGroup()
		val onMajorClick: Function1<String, Unit> = majorValue as Function1<String, Unit>
		val nav3: NavHostController = nav
		`$composer`.startReplaceableGroup(1455255088)
		val invalid3: Boolean = `$composer`.changedInstance(nav3)
		val controller3: NavHostController = nav
		val universityValue: Any?
			val remembered3: Any? = `$composer`.rememberedValue()
			universityValue =
				if (invalid3 || remembered3 == Composer.Empty) {
					val value: Any = object : Function1<String, Unit> {
						override fun invoke(id: String) {
							controller3.navigate("university/" + id)
						}
					}
					`$composer`.updateRememberedValue(value)
					value
				} else {
					remembered3
				}
		`$composer`.endReplaceableGroup()
		// The trailing zeros pass no changed bits and no defaults, so the screen compares each
		// argument itself.
		MajorDetailScreen(
			api1,
			id,
			onBack,
			onMajorClick,
			universityValue as Function1<String, Unit>,
			`$composer`,
			0,
			0,
		)
		if (isTraceInProgress()) {
			traceEventEnd()
		}
	}
}
