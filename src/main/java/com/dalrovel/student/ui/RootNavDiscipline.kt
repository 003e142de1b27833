package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.discipline.DisciplineScreen

/**
 * appearanceRevision is forwarded to DisciplineScreen as is. It is never a key for the cached
 * callbacks, so changing it does not rebuild them.
 */
class RootNavDiscipline(
    private val api: ApiClient,
    private val appearanceRevision: Int,
    private val nav: NavHostController,
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {

    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changedFlags: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                -1528307508, changedFlags, -1,
                "com.dalrovel.student.ui.RootNav.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RootNav.kt:313)"
            )
        }
        val api = api
        val revision = appearanceRevision
        composer.startReplaceableGroup(1455183531)
        val controller = nav
        val key = nav
        // A new NavHostController instance discards the stored lambda. The same instance reuses
        // it.
        val changed = composer.changedInstance(key)
        val remembered = composer.rememberedValue()

        // The id is inserted into the path unchanged, so "42" navigates to "major/42".
        val openMajor = if (changed || remembered == Composer.Empty) {
            val value = { majorId: String -> controller.navigate("major/$majorId") }
            composer.updateRememberedValue(value)
            value
        } else {
            remembered
        } as Function1<String, Unit>
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(1455185968)
        val controller1 = nav
        val key1 = nav
        val changed1 = composer.changedInstance(key1)
        val remembered1 = composer.rememberedValue()

        // Same pattern as openMajor: "7" navigates to "university/7".
        val openUniversity = if (changed1 || remembered1 == Composer.Empty) {
            val value_1 = { universityId: String -> controller1.navigate("university/$universityId") }
            composer.updateRememberedValue(value_1)
            value_1
        } else {
            remembered1
        } as Function1<String, Unit>
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(1455188429)
        val controller2 = nav
        val key2 = nav
        val changed2 = composer.changedInstance(key2)
        val remembered2 = composer.rememberedValue()

        // Takes no argument and always navigates to the fixed "stageAgeSetupBack" route.
        val openStageAgeSetup = if (changed2 || remembered2 == Composer.Empty) {
            val value_2 = { controller2.navigate("stageAgeSetupBack") }
            composer.updateRememberedValue(value_2)
            value_2
        } else {
            remembered2
        } as Function0<Unit>
        composer.endReplaceableGroup()
        DisciplineScreen(api, revision, openMajor, openUniversity, openStageAgeSetup, composer, 0, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
