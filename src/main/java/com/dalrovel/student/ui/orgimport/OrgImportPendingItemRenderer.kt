/*
 * Draws one pending org-import row for a lazy list. The item at the given index is read from
 * items, and its id comes from orgImportPendingScreenPid. The row body from PendingRowContent is
 * placed in a full-width GlassPanel and receives the same shared MutableState holders.
 */
package com.dalrovel.student.ui.orgimport

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.theme.GlassPanel
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class OrgImportPendingItemRenderer(
    private val items: List<JSONObject>,
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val onNeedLogin: () -> Unit,
    private val acting: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val rows: MutableState<List<JSONObject>>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie within items, or this throws IndexOutOfBoundsException; itemScope is
        // accepted but not used here.
        val p = items[index]
        val pid = orgImportPendingScreenPid(p)
        GlassPanel(Modifier.fillMaxWidth()) {
            PendingRowContent(p, ctx, scope, api, onNeedLogin, pid, acting, loading, error, rows).Content()
        }
    }
}
