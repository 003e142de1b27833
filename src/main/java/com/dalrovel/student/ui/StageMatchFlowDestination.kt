package com.dalrovel.student.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.journey.K12Stage
import com.dalrovel.student.ui.journey.StageMatchFlowScreen

/**
 * Body of the stage-matching route. It also takes the token store, which gates the payment step.
 */
internal class StageMatchFlowDestination(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val tokenStore: TokenStore,
) : @Composable (
    AnimatedContentScope,
    NavBackStackEntry,
) -> Unit {

    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // The stage is fixed to JUNIOR here rather than read from the route.
        val stage: K12Stage = K12Stage.JUNIOR
        // The lambdas passed here keep their identity until nav or tokenStore changes
        // instance.
        StageMatchFlowScreen(
            stage,
            api,
            { nav.popBackStack() },
            { q: String ->
                // The question is Uri-encoded before it goes into the path.
                // For example, "a b" gives "aiAsk/a%20b" and "/" becomes "%2F", so the
                // text stays one segment.
                nav.navigate("aiAsk/" + Uri.encode(q))
            },
            { nav.navigate("zhongkao") },
            { taskId: String, productId: String ->
                // The navigation is the block handed to requireLogin together with the
                // store. The ids go into the query unencoded: "t1" and "p2"
                // give "payment?taskId=t1&productId=p2&scene=report".
                requireLogin(
                    tokenStore,
                    nav,
                ) { nav.navigate("payment?taskId=$taskId&productId=$productId&scene=report") }
            },
        )
    }
}
