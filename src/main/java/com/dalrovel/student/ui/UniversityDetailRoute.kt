/*
 * Reads the university id from the back-stack entry and shows UniversityDetailScreen for it. Back
 * is wired to pop the back stack, and a major tap opens that major's route.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.university.UniversityDetailScreen

@Composable
internal fun AnimatedContentScope.UniversityDetailRoute(
    entry: NavBackStackEntry,
    api: ApiClient,
    nav: NavHostController,
) {
                // Both !! operators throw a NullPointerException if the entry has no arguments or
                // no "id" string, so this destination must always be reached with an id.
                val id = entry.arguments!!.getString("id")!!
                val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
                // A majorId of "m12" navigates to "major/m12".
                val onMajorClick =
                    remember(nav) {
                        { majorId: String ->
                            nav.navigate("major/$majorId")
                        }
                    }
                UniversityDetailScreen(
                    api = api,
                    universityId = id,
                    onBack = onBack,
                    onMajorClick = onMajorClick,
                )
}
