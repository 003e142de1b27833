/*
 * Supplies the refresh control for the pending import list's top bar. Invoked inside a RowScope,
 * it draws one text button that reloads the list. The loading, error and rows states are passed
 * straight to orgImportLoad, so the reload writes into whatever holders the caller supplied.
 */
package com.dalrovel.student.ui.orgimport

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.GlassTokens
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/** 顶栏操作：“刷新”按钮，点击后重新加载待处理的导入请求列表。 */
internal class OrgImportPendingTopBarActions(private val scope: CoroutineScope, private val api: ApiClient, private val onNeedLogin: () -> Unit, private val ctx: Context, private val loading: MutableState<Boolean>, private val error: MutableState<String?>, private val rows: MutableState<List<JSONObject>>) {
    @Composable
    operator fun RowScope.invoke() {
        // remember reuses one lambda across recompositions and rebuilds it only when scope, api,
        // onNeedLogin or ctx changes.
        val onClick: () -> Unit = remember(scope, api, onNeedLogin, ctx) {
            {
                // The load runs in a coroutine on the supplied scope, so the click returns at
                // once, and every tap launches its own load.
                scope.launch {
                    orgImportLoad(api, onNeedLogin, ctx, loading, error, rows)
                }
            }
        }
        TextButton(onClick = onClick) {
            // The label is looked up through L10n.tz for the given context and drawn in the
            // theme's primary color.
            Text(L10n.tz(ctx, "\u5237\u65b0"), color = GlassTokens.primary)
        }
    }
}
