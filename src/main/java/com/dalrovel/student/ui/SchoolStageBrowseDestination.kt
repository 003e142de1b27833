/*
 * Shows the browse screen for the stage named in the entry's "stage" argument. It gives that
 * screen the ApiClient, a back action and an action that opens the AI-ask route with a question.
 */
package com.dalrovel.student.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.journey.K12Stage
import com.dalrovel.student.ui.journey.SchoolStageBrowseScreen

internal class SchoolStageBrowseDestination(
    private val api: ApiClient,
    private val nav: NavHostController,
) : @Composable (
    AnimatedContentScope,
    NavBackStackEntry,
) -> Unit {

    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // Each !! throws if the arguments or the "stage" string are missing. The key is passed to
        // K12Stage.fromKey exactly as read.
        val stageKey: String = it.arguments!!.getString("stage")!!
        val stage: K12Stage = K12Stage.fromKey(stageKey)
        // The callbacks are not remembered, so each recomposition hands the screen new lambda
        // instances.
        SchoolStageBrowseScreen(
            stage,
            api,
            { nav.popBackStack() },
            { q: String ->
                // Encoded the same way as in the stage-matching route, so "a b"
                // becomes "aiAsk/a%20b".
                nav.navigate("aiAsk/" + Uri.encode(q))
            },
        )
    }
}
