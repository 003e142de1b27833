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
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.journey.K12Stage
import com.dalrovel.student.ui.journey.StageMatchFlowScreen
import java.net.URLEncoder

/**
 * Body of the stage-matching route. It also takes the token store, which gates the payment step.
 */
@OptIn(ComposeCompilerApi::class)
internal class StageMatchFlowDestination(
	private val api: ApiClient,
	private val nav: NavHostController,
	private val tokenStore: TokenStore,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
	
	override operator fun invoke(
	`$this$composable`: AnimatedContentScope,
	it: NavBackStackEntry,
	`$composer`: Composer,
	`$changed`: Int,
	) {
		if (isTraceInProgress()) {
			traceEventStart(
				-1919053638,
				`$changed`,
				-1,
				"com.dalrovel.student.ui.RootNav.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RootNav.kt:367)",
			)
		}
		// The stage is fixed to JUNIOR here rather than read from the route.
		val stage: K12Stage = K12Stage.JUNIOR
		val api1: ApiClient = api
		val nav1: NavHostController = nav
		`$composer`.startReplaceableGroup(1455266974)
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
		`$composer`.startReplaceableGroup(1455268766)
		val invalid2: Boolean = `$composer`.changedInstance(nav2)
		val controller2: NavHostController = nav
		val askValue: Any?
			val remembered2: Any? = `$composer`.rememberedValue()
			askValue =
				if (invalid2 || remembered2 == Composer.Empty) {
					val value: Any = object : Function1<String, Unit> {
						override fun invoke(q: String) {
							// The question is form-encoded as UTF-8 before it goes into the path.
							// For example, "a b" gives "aiAsk/a+b" and "/" becomes "%2F", so the
							// text stays one segment.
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
		val nav3: NavHostController = nav
		`$composer`.startReplaceableGroup(1455272580)
		val invalid3: Boolean = `$composer`.changedInstance(nav3)
		val controller3: NavHostController = nav
		val zhongkaoValue: Any?
			val remembered3: Any? = `$composer`.rememberedValue()
			zhongkaoValue =
				if (invalid3 || remembered3 == Composer.Empty) {
					val value: Any = object : Function0<Unit> {
						override fun invoke() {
							controller3.navigate("zhongkao")
						}
					}
					`$composer`.updateRememberedValue(value)
					value
				} else {
					remembered3
				}
		`$composer`.endReplaceableGroup()
		val onZhongkao: Function0<Unit> = zhongkaoValue as Function0<Unit>
		val tokenStore2: TokenStore = tokenStore
		val nav4: NavHostController = nav
		`$composer`.startReplaceableGroup(1455274792)
		// Uses `or`, not `||`, so both changedInstance calls always run. Each call reads a slot,
		// and skipping one would shift the slots on later passes.
		val invalid4: Boolean = `$composer`.changedInstance(tokenStore2) or `$composer`.changedInstance(nav4)
		val store: TokenStore = tokenStore
		val paymentValue: Any?
			val remembered4: Any? = `$composer`.rememberedValue()
			paymentValue =
				if (invalid4 || remembered4 == Composer.Empty) {
					val value: Any = object : Function2<String, String, Unit> {
						override fun invoke(taskId: String, productId: String) {
							// The navigation is the block handed to requireLogin together with the
							// remembered store. The ids go into the query unencoded: "t1" and "p2"
							// give "payment?taskId=t1&productId=p2&scene=report".
							requireLogin(
								store,
								nav4,
							) { nav4.navigate("payment?taskId=$taskId&productId=$productId&scene=report") }
						}
					}
					`$composer`.updateRememberedValue(value)
					value
				} else {
					remembered4
				}
		`$composer`.endReplaceableGroup()
		// The remembered lambdas passed here keep their identity until nav or tokenStore changes
		// instance.
		StageMatchFlowScreen(
			stage,
			api1,
			onBack,
			onAiAsk,
			onZhongkao,
			paymentValue as Function2<String, String, Unit>,
			`$composer`,
			6,
			0,
		)
		if (isTraceInProgress()) {
			traceEventEnd()
		}
	}
}
