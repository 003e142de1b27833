package com.dalrovel.student.ui.orders

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.GlassChip
import com.dalrovel.student.ui.theme.GlassGhostButton
import com.dalrovel.student.ui.theme.GlassPage
import com.dalrovel.student.ui.theme.GlassPanel
import com.dalrovel.student.ui.theme.GlassPrimaryButton
import com.dalrovel.student.ui.theme.GlassTab
import com.dalrovel.student.ui.theme.GlassTokens
import com.dalrovel.student.ui.theme.GlassTopBar
import kotlinx.coroutines.launch
import org.json.JSONObject

/** 发票页提示 */
fun showInvoicesToast(ctx: Context, msg: String) {
    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
}

/**
 * 发票管理：我的发票（查看文件、撤回）与常用抬头（新增、设为默认、删除，最多 10 个）。
 */
@Composable
fun InvoicesScreen(
    api: ApiClient,
    onBack: () -> Unit,
    onNeedLogin: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var tab by remember { mutableStateOf(0) }
    var invoices by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var titles by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    var confirmWithdraw by remember { mutableStateOf<JSONObject?>(null) }
    var confirmDelete by remember { mutableStateOf<JSONObject?>(null) }
    var showAdd by remember { mutableStateOf(false) }

    suspend fun load() {
        loading = true
        error = ""
        try {
            invoices = api.myInvoices()
            titles = api.invoiceTitles()
        } catch (_: UnauthorizedException) {
            onNeedLogin()
        } catch (e: Exception) {
            error = e.message ?: L10n.tz(ctx, "查询失败，请重试")
        } finally {
            loading = false
        }
    }

    /** 单个操作：未登录去登录，其他失败提示后刷新 */
    fun act(block: suspend () -> Unit) {
        scope.launch {
            try { block() }
            catch (_: UnauthorizedException) { onNeedLogin(); return@launch }
            catch (e: Exception) { showInvoicesToast(ctx, e.message ?: L10n.tz(ctx, "操作失败，请重试")) }
            load()
        }
    }

    LaunchedEffect(Unit) { load() }

    GlassPage {
        Column(Modifier.fillMaxSize()) {
            GlassTopBar(L10n.tz(ctx, "发票管理"), onBack = onBack)
            Row(Modifier.padding(horizontal = 16.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                GlassTab(selected = tab == 0, text = L10n.tz(ctx, "我的发票"), onClick = { tab = 0 })
                GlassTab(selected = tab == 1, text = L10n.tz(ctx, "发票抬头"), onClick = { tab = 1 })
            }
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).tabBarScrollClearance(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                if (loading) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally), color = GlassTokens.primary)
                if (error.isNotBlank()) {
                    Text(error, color = GlassTokens.danger, fontSize = 12.sp)
                    TextButton(onClick = { scope.launch { load() } }) { Text(L10n.tz(ctx, "重试")) }
                }
                if (tab == 0) {
                    if (!loading && invoices.isEmpty()) Text(L10n.tz(ctx, "暂无发票"), color = GlassTokens.text3, fontSize = 12.sp)
                    invoices.forEach { inv ->
                        val st = str(inv, "status")
                        GlassPanel(Modifier.fillMaxWidth()) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(str(inv, "title"), color = GlassTokens.text, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                                    modifier = Modifier.weight(1f))
                                GlassChip(L10n.tz(ctx, invoiceStatusLabel(st)), invoiceStatusColor(st))
                            }
                            Text(L10n.t(ctx, "pay_invoice_order", str(inv, "orderId")), color = GlassTokens.text3, fontSize = 11.sp)
                            Text(money(inv.optDouble("amount", 0.0)) + " · " + shortTime(inv.opt("applyTime")),
                                color = GlassTokens.text2, fontSize = 12.sp)
                            Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                                GlassGhostButton(L10n.tz(ctx, "查看订单"), { onNavigate(orderDetailRoute(str(inv, "orderId"))) }, height = 34.dp)
                                if (st == "pending") GlassGhostButton(L10n.tz(ctx, "撤回"), { confirmWithdraw = inv },
                                    height = 34.dp, contentColor = GlassTokens.text2)
                                if (st == "issued") GlassPrimaryButton(L10n.tz(ctx, "查看发票"),
                                    { scope.launch { openInvoiceFile(api, inv, ctx, onNeedLogin) } }, height = 34.dp)
                            }
                        }
                    }
                } else {
                    Text(L10n.tz(ctx, "常用抬头 {0}/{1}", titles.size, MAX_INVOICE_TITLES), color = GlassTokens.text3, fontSize = 12.sp)
                    titles.forEach { t ->
                        GlassPanel(Modifier.fillMaxWidth()) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(str(t, "title"), color = GlassTokens.text, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                                    modifier = Modifier.weight(1f))
                                if (t.optBoolean("isDefault", false)) GlassChip(L10n.tz(ctx, "默认"), GlassTokens.primary)
                            }
                            Text(
                                L10n.t(ctx, if (str(t, "type") == "enterprise") "pay_invoice_enterprise" else "pay_invoice_personal") +
                                    (if (str(t, "taxNo").isNotBlank()) " · " + str(t, "taxNo") else ""),
                                color = GlassTokens.text2, fontSize = 12.sp,
                            )
                            Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                                if (!t.optBoolean("isDefault", false)) {
                                    GlassGhostButton(L10n.tz(ctx, "设为默认"), { act { setDefaultInvoiceTitleRequest(api, t, ctx) } }, height = 34.dp)
                                }
                                GlassGhostButton(L10n.tz(ctx, "删除"), { confirmDelete = t }, height = 34.dp, contentColor = GlassTokens.danger)
                            }
                        }
                    }
                    // 抬头上限 MAX_INVOICE_TITLES 个
                    GlassPrimaryButton(
                        L10n.tz(ctx, "新增抬头"), { showAdd = true }, Modifier.fillMaxWidth(),
                        enabled = titles.size < MAX_INVOICE_TITLES,
                    )
                }
            }
        }
    }

    confirmWithdraw?.let { inv ->
        ConfirmDialog(L10n.tz(ctx, "确定撤回该发票申请吗？"),
            onConfirm = { act { withdrawInvoiceRequest(api, inv, ctx) } },
            onDismiss = { confirmWithdraw = null })
    }
    confirmDelete?.let { t ->
        ConfirmDialog(L10n.tz(ctx, "确定删除该抬头吗？"),
            onConfirm = { act { api.deleteInvoiceTitle(t.optLong("id")); showInvoicesToast(ctx, L10n.tz(ctx, "已删除")) } },
            onDismiss = { confirmDelete = null })
    }
    if (showAdd) {
        InvoiceTitleDialog(onDismiss = { showAdd = false }, onSave = { body ->
            showAdd = false
            act { api.saveInvoiceTitle(body); showInvoicesToast(ctx, L10n.tz(ctx, "已保存")) }
        })
    }
}

/**
 * 抬头表单校验：企业须填 18 位税号，邮箱、手机号选填但须格式正确。返回错误文案，通过时返回 null。
 */
internal fun invoiceFormError(ctx: Context, type: String, title: String, taxNo: String, email: String, phone: String): String? = when {
    title.isBlank() -> L10n.tz(ctx, "请填写发票抬头")
    type == "enterprise" && !TAX_NO_RE.matches(taxNo.trim().uppercase()) -> L10n.tz(ctx, "纳税人识别号格式不正确")
    email.isNotBlank() && !EMAIL_RE.matches(email.trim()) -> L10n.tz(ctx, "邮箱格式不正确")
    phone.isNotBlank() && !PHONE_RE.matches(phone.trim()) -> L10n.tz(ctx, "手机号格式不正确")
    else -> null
}

/** 抬头类型 + 抬头 / 税号 / 邮箱 / 手机号输入 */
@Composable
internal fun InvoiceTitleFields(
    type: String, onType: (String) -> Unit,
    title: String, onTitle: (String) -> Unit,
    taxNo: String, onTaxNo: (String) -> Unit,
    email: String, onEmail: (String) -> Unit,
    phone: String, onPhone: (String) -> Unit,
) {
    val ctx = LocalContext.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        listOf("personal" to "pay_invoice_personal", "enterprise" to "pay_invoice_enterprise").forEach { (key, label) ->
            RadioButton(selected = type == key, onClick = { onType(key) })
            Text(L10n.t(ctx, label), fontSize = 14.sp, modifier = Modifier.padding(end = 12.dp))
        }
    }
    OutlinedTextField(title, onTitle, Modifier.fillMaxWidth(), singleLine = true,
        label = { Text(L10n.t(ctx, if (type == "enterprise") "pay_invoice_company" else "pay_invoice_header")) })
    if (type == "enterprise") {
        OutlinedTextField(taxNo, onTaxNo, Modifier.fillMaxWidth(), singleLine = true,
            label = { Text(L10n.t(ctx, "pay_invoice_tax")) })
    }
    OutlinedTextField(email, onEmail, Modifier.fillMaxWidth(), singleLine = true,
        label = { Text(L10n.t(ctx, "pay_invoice_email")) })
    OutlinedTextField(phone, onPhone, Modifier.fillMaxWidth(), singleLine = true,
        label = { Text(L10n.t(ctx, "pay_invoice_phone")) })
}

/** 新增常用抬头弹窗 */
@Composable
private fun InvoiceTitleDialog(onDismiss: () -> Unit, onSave: (JSONObject) -> Unit) {
    val ctx = LocalContext.current
    var type by remember { mutableStateOf("personal") }
    var title by remember { mutableStateOf("") }
    var taxNo by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var err by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(L10n.tz(ctx, "新增抬头"), fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                InvoiceTitleFields(type, { type = it }, title, { title = it }, taxNo, { taxNo = it }, email, { email = it }, phone, { phone = it })
                if (err.isNotBlank()) Text(err, color = GlassTokens.danger, fontSize = 12.sp)
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val e = invoiceFormError(ctx, type, title, taxNo, email, phone)
                if (e != null) err = e
                else onSave(JSONObject().put("type", type).put("title", title.trim())
                    .put("taxNo", if (type == "enterprise") taxNo.trim().uppercase() else "")
                    .put("email", email.trim()).put("phone", phone.trim()))
            }) { Text(L10n.tz(ctx, "保存")) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(L10n.tz(ctx, "取消")) } },
    )
}
