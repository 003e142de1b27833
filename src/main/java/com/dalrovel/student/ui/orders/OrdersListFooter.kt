/*
 * Draws the footer item of an orders lazy list, choosing what to show from the loading, error,
 * rows and total state holders it shares with the list. A spinner comes first, then the error text
 * with a retry button, then an empty-list notice, then an end-of-list notice once the loaded rows
 * reach the total. The retry button launches fetchOrders in the given scope, passing the same
 * state holders. If no case holds, the centered box stays empty.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.GlassTokens
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
internal fun LazyItemScope.OrdersListFooter(
    ctx: Context,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    scope: CoroutineScope,
    api: ApiClient,
    onNeedLogin: () -> Unit,
    page: MutableIntState,
    tab: MutableState<String>,
    total: MutableIntState,
    rows: MutableState<List<JSONObject>>,
) {
    Box(
        Modifier.fillMaxWidth().padding(vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The branches are tested in order, so a pending load hides any error, and an error hides
        // both notices.
        when {
            loading.value -> CircularProgressIndicator(
                modifier = Modifier.padding(4.dp),
                strokeWidth = 2.dp,
            )
            error.value.isNotBlank() -> {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(error.value, color = GlassTokens.rejected, fontSize = 13.sp)
                    TextButton(onClick = {
                        scope.launch {
                            fetchOrders(api, onNeedLogin, ctx, loading, error, page, tab, total, rows)
                        }
                    }) {
                        Text(L10n.tz(ctx, "重试"), fontSize = 12.sp)
                    }
                }
            }
            rows.value.isEmpty() -> {
                Text(L10n.tz(ctx, "暂无订单"), color = GlassTokens.text3, fontSize = 13.sp)
            }
            // With 20 rows and a total of 20, the end notice shows. With 20 rows and a total of
            // 35, no branch matches and nothing is drawn.
            rows.value.size >= total.intValue -> {
                Text(L10n.tz(ctx, "没有更多了"), color = GlassTokens.text3, fontSize = 12.sp)
            }
        }
    }
}
