package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * List item showing the main-courses text in an info card, with its title passed through
 * translate.
 */
private class MainCoursesItem(
    private val text: String,
    private val translate: (String, Array<out Any?>) -> String,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        InfoCard(nodeDetailText(translate, "主要课程"), text)
    }
}
