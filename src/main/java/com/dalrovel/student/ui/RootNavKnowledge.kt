/*
 * Shows the knowledge base screen with the shared ApiClient, and its only callback pops the back
 * stack.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.knowledge.KnowledgeScreen

/** 知识库页。 */
internal class RootNavKnowledge(
    private val api: ApiClient,
    private val nav: NavHostController,
) {
    /**
     * The back-stack entry is not read, so the screen gets no route arguments.
     */
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        KnowledgeScreen(api = api, onBack = { nav.popBackStack() })
    }
}
