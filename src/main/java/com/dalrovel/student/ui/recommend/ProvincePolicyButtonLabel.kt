package com.dalrovel.student.ui.recommend

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.L10n

// Label of the outlined button that opens the provincial policy page.
@Composable
internal fun RowScope.ProvincePolicyButtonLabel(context: Context) {
      // Passes the Chinese source text itself to L10n.tz, not a string key like the next button
      // does.
      Text(L10n.tz(context, "查看本省政策"))
}
