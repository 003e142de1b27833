/*
 * Supplies a lazy-list item showing value in an InfoCard whose title comes from nodeDetailFormat
 * with translate and the 专业介绍 key.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class NodeDetailTechIntro(
    private val value: String,
    private val translate: (String, Array<out Any?>) -> String
) {
    val content: @Composable LazyItemScope.() -> Unit = {
        InfoCard(nodeDetailFormat(translate, "专业介绍"), value)
    }
}
