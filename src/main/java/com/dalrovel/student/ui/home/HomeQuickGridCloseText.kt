package com.dalrovel.student.ui.home

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.dalrovel.student.prefs.L10n

class HomeQuickGridCloseText(private val context: Context) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        // The body is skipped only when p3 has bit 4 set and bit 0 clear and the composer reports
        // skipping. Otherwise the label is emitted.
        if ((p3 and 17) == 16 && p2.skipping) { p2.skipToGroupEnd(); return }
        // The trace start runs only while tracing is active and is paired with the end call below.
        if (isTraceInProgress()) { traceEventStart(-707213985, p3, -1, "com.dalrovel.student.ui.home.HomeQuickGrid.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:1065)") }
        // The label goes through L10n.tz with this context, so the shown text follows that lookup.
        Text(L10n.tz(context, "关闭"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, p2, 0, 0, 131070)
        if (isTraceInProgress()) { traceEventEnd() }
    }
}
