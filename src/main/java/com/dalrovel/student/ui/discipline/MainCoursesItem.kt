/*
 * Lazy list item that shows the given text inside an InfoCard.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.MainCoursesItem(
    text: String,
    translate: (String, Array<out Any?>) -> String,
) {
    // The card title is built by nodeDetailFormat from a fixed string and translate.
    InfoCard(nodeDetailFormat(translate, "主要课程"), text)
}
