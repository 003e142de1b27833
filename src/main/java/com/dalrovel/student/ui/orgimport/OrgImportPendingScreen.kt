/*
 * Shows the student the profiles an organization imported for them that wait for their answer, and
 * lets them confirm or reject each one. The composable keeps the list, the loading flag, the error
 * text and the in-flight action key as remembered state, and it passes those same holders to the
 * top-level helpers, which write into them directly. orgImportLoad fills the list when the screen
 * opens. orgImportConfirm and orgImportReject both go through orgImportAct, which calls the
 * server, drops the row locally and then reloads through orgImportLoad. Rows are matched
 * everywhere by the id that orgImportPendingScreenPid returns.
 */
package com.dalrovel.student.ui.orgimport

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.GlassPage
import com.dalrovel.student.ui.theme.GlassTokens
import com.dalrovel.student.ui.theme.GlassTopBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 机构为我导入、待我确认的学生档案：列表、刷新、确认绑定或拒绝。
 */
@Composable
fun OrgImportPendingScreen(
    api: ApiClient,
    onBack: () -> Unit,
    onNeedLogin: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Rows stay as raw server JSON objects and are identified only by orgImportPendingScreenPid.
    val rows = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    // Starts true so the first frame shows the spinner, not the empty message, before the effect
    // has fetched anything.
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // 正在处理的行："<id>-ok" 确认中、"<id>-no" 拒绝中；为空时按钮可点
    val acting = remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so it runs once when the screen enters composition and not on later
    // recompositions.
    LaunchedEffect(Unit) { orgImportLoad(api, onNeedLogin, ctx, loading, error, rows) }

    GlassPage {
        Column(Modifier.fillMaxSize()) {
            GlassTopBar(
                title = L10n.tz(ctx, "机构导入档案"),
                onBack = onBack,
                actions = {
                    with(OrgImportPendingTopBarActions(scope, api, onNeedLogin, ctx, loading, error, rows)) { invoke() }
                },
            )
            // The error shows above the list instead of replacing it, because a failed load leaves
            // the previous rows in place.
            error.value?.let {
                Text(it, color = GlassTokens.rejected, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp))
            }
            val items = rows.value
            when {
                // The spinner appears only while nothing is loaded yet; during a reload after an
                // action, the current rows stay visible.
                loading.value && items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = GlassTokens.primary)
                }
                // Also reached after a failed first load, with the error text shown above this
                // message.
                items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(L10n.tz(ctx, "暂无待确认的导入"), color = GlassTokens.text3, fontSize = 14.sp)
                }
                else -> LazyColumn(
                    Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The renderer gets the same state holders as the screen, so whatever it
                    // changes is seen here.
                    val render = OrgImportPendingItemRenderer(items, ctx, scope, api, onNeedLogin, acting, loading, error, rows)
                    // The key function computes each row's pid, so the remaining items keep their
                    // identity when one row is filtered out.
                    items(
                        items.size,
                        key = ItemsKeyLambda({ orgImportPendingScreenPid(it as JSONObject) }, items),
                        contentType = ItemsContentTypeLambda(NullContentTypeLambda, items),
                    ) { index -> render(this, index) }
                }
            }
        }
    }
}

/** 导入档案的 id（兼容 profileId / id 两种字段）。 */
internal fun orgImportPendingScreenPid(p: JSONObject): String =
    p.optString("profileId").ifBlank { p.optString("profile_id") }.ifBlank { p.optString("id") }

/** 拉取待确认列表；未登录转登录，其余错误显示在页上。 */
internal suspend fun orgImportLoad(
    api: ApiClient,
    onNeedLogin: () -> Unit,
    ctx: Context,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    rows: MutableState<List<JSONObject>>,
) {
    // The error is cleared up front so that a retry removes the old message.
    loading.value = true
    error.value = null
    try {
        // The list is replaced only on success; a failure keeps the previous rows.
        rows.value = api.orgImportPending()
    } catch (e: UnauthorizedException) {
        // No error text is set for this case; going to login is left to the caller.
        onNeedLogin()
    } catch (e: Exception) {
        // Falls back to the localized text when the exception carries no message.
        error.value = e.message ?: L10n.tz(ctx, "加载失败")
    } finally {
        // Runs in every outcome, including the unauthorized one, so the spinner never stays on.
        loading.value = false
    }
}

/**
 * Thin entry point that fixes confirm = true; orgImportReject below is the same call with false.
 */
internal fun orgImportConfirm(
    scope: CoroutineScope,
    api: ApiClient,
    ctx: Context,
    onNeedLogin: () -> Unit,
    acting: MutableState<String?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    rows: MutableState<List<JSONObject>>,
    row: JSONObject,
) = orgImportAct(scope, api, ctx, onNeedLogin, acting, loading, error, rows, row, confirm = true)

internal fun orgImportReject(
    scope: CoroutineScope,
    api: ApiClient,
    ctx: Context,
    onNeedLogin: () -> Unit,
    acting: MutableState<String?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    rows: MutableState<List<JSONObject>>,
    row: JSONObject,
) = orgImportAct(scope, api, ctx, onNeedLogin, acting, loading, error, rows, row, confirm = false)

// 确认或拒绝一行：成功后该行离开列表，再与服务端同步一次
private fun orgImportAct(
    scope: CoroutineScope,
    api: ApiClient,
    ctx: Context,
    onNeedLogin: () -> Unit,
    acting: MutableState<String?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    rows: MutableState<List<JSONObject>>,
    row: JSONObject,
    confirm: Boolean,
) {
    // Only one action can run at a time across all rows: while any key is set, taps on every row
    // are ignored.
    if (!acting.value.isNullOrEmpty()) return
    val id = orgImportPendingScreenPid(row)
    // Set synchronously, before launching, so a second tap in the same frame already hits the
    // guard above.
    acting.value = if (confirm) "$id-ok" else "$id-no"
    error.value = null
    scope.launch {
        try {
            if (confirm) api.confirmOrgImport(id) else api.rejectOrgImport(id)
            // The row leaves the list at once instead of waiting for the reload; every row with
            // the same id is removed.
            rows.value = rows.value.filterNot { orgImportPendingScreenPid(it) == id }
            Toast.makeText(ctx, L10n.tz(ctx, if (confirm) "已确认绑定" else "已拒绝"), Toast.LENGTH_SHORT).show()
            // Cleared before the reload so the buttons are live again while the list refreshes.
            acting.value = null
            // Runs inside this coroutine; orgImportLoad handles its own errors, so they never
            // reach the catches below.
            orgImportLoad(api, onNeedLogin, ctx, loading, error, rows)
        } catch (e: UnauthorizedException) {
            onNeedLogin()
        } catch (e: Exception) {
            // The server refused or failed, so the row stays in the list and the message shows
            // above it.
            error.value = e.message ?: L10n.tz(ctx, "操作失败")
        } finally {
            // Guarantees the reset on the unauthorized and failure paths too; otherwise the guard
            // would block every later action.
            acting.value = null
        }
    }
}
