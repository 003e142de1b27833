package com.dalrovel.student.ui.recommend

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.L10n.tr

// Label of the "next" button of the recommendation flow.
@Composable
internal fun RowScope.ButtonNextLabel(context: Context) {
      // The text is looked up by the shared key common_next, not given as literal text.
      Text(tr(context, "common_next"))
}
