package com.dalrovel.student.ui.toolkit

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Label of the copy-template button
internal class ToolkitCopyLabel(private val context: Context) : @Composable RowScope.() -> Unit {
  /**
   * Receives the button's RowScope but places only the localized text inside it.
   */
  @Composable override fun invoke(rowScope: RowScope) {
    Text(localize(context, "复制模板"))
  }
}
