package com.dalrovel.student.ui.auth

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.ZybColors
import com.google.android.gms.auth.api.identity.Identity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 手机号 + 短信验证码登录页。
 * 号码先校验再请求验证码；发送成功后 60 s 倒计时内不可重发；登录成功（token 已由 ApiClient 保存）后回调 onLoginSuccess。
 */
@Composable
fun LoginScreen(
    api: ApiClient,
    onLoginSuccess: () -> Unit,
    onBack: () -> Unit,
    onPrivacy: () -> Unit,
    onAgreement: () -> Unit,
) {
    val context = LocalContext.current
    val activity = context as ComponentActivity
    val scope = rememberCoroutineScope()
    val phone = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val tip = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val tipError = remember { mutableStateOf(false) }
    val countdown = remember { mutableIntStateOf(0) }
    // 是否已发过验证码：之后的发送走 resendPhoneCode
    val codeSent = remember { mutableStateOf(false) }

    // 倒计时：每秒减一，归零后可重发
    LaunchedEffect(countdown.intValue) {
        if (countdown.intValue > 0) {
            delay(1000)
            countdown.intValue -= 1
        }
    }

    // 本机号码快捷填充：系统对话框的结果交给 handleLoginResult；不可用时保留手动输入
    val hintLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(),
        ActivityResultHandler(activity, context, loading, tipError, tip, phone),
    )
    LaunchedEffect(Unit) {
        // 本机不支持号码快捷填充时不打扰，直接手动输入
        if (phone.value.isBlank()) PhoneNumberHint.launch(activity, hintLauncher) { }
    }

    // 校验号码：不合规时只提示，不请求验证码
    fun validPhone(): String? {
        val digits = PhoneNumberHint.normalizeCnMobile(phone.value)
        if (digits == null) {
            tip.value = L10n.t(context, "login_phone_hint")
            tipError.value = true
        }
        return digits
    }

    val height = LocalConfiguration.current.screenHeightDp
    val compact = height < 640
    LoginScreenContent(
        phone = phone.value,
        onPhoneChange = { phone.value = it.filter { c -> c.isDigit() }.take(11) },
        code = code.value,
        onCodeChange = { code.value = it.filter { c -> c.isDigit() }.take(6) },
        tip = tip.value,
        loading = loading.value,
        tipError = tipError.value,
        countdown = countdown.intValue,
        sendEnabled = !loading.value && countdown.intValue == 0,
        loginEnabled = !loading.value,
        topSpacing = if (compact) 12f else 36f,
        fieldSpacing = if (compact) 10f else 14f,
        buttonSpacing = if (compact) 16f else 24f,
        showBack = true,
        onSendCode = {
            val digits = validPhone()
            if (digits != null) {
                scope.launch {
                    if (codeSent.value) {
                        resendPhoneCode(context, api, digits, loading, tipError, tip, countdown)
                    } else {
                        requestPhoneCode(context, api, digits, loading, tipError, tip, countdown)
                    }
                    if (countdown.intValue > 0) codeSent.value = true
                }
            }
        },
        onLogin = {
            val digits = validPhone()
            if (digits != null) {
                if (code.value.isBlank()) {
                    tip.value = L10n.tz(context, "请输入验证码")
                    tipError.value = true
                } else {
                    scope.launch {
                        submitPhoneLogin(context, api, digits, onLoginSuccess, loading, tipError, tip, code)
                    }
                }
            }
        },
        onBack = onBack,
        // 验证码登录即注册，也无密码可找回：两项留空
        onRegister = {},
        onForgot = {},
        onAgreement = onAgreement,
        onPrivacy = onPrivacy,
    )
}

/**
 * 本机号码选择框的返回：成功则填入规范化后的号码，取消或失败则提示手动输入。
 */
internal fun handleLoginResult(
    activity: ComponentActivity,
    context: Context,
    loading: MutableState<Boolean>,
    tipError: MutableState<Boolean>,
    tip: MutableState<String>,
    result: ActivityResult,
    phone: MutableState<String>,
) {
    loading.value = false
    if (result.resultCode != Activity.RESULT_OK) {
        tip.value = L10n.tz(context, "请输入手机号")
        tipError.value = false
        return
    }
    val raw = runCatching { Identity.getSignInClient(activity).getPhoneNumberFromIntent(result.data) }.getOrNull()
    val normalized = PhoneNumberHint.normalizeCnMobile(raw)
    if (normalized != null) {
        phone.value = normalized
        tip.value = ""
        tipError.value = false
    } else {
        tip.value = L10n.tz(context, "请输入手机号")
        tipError.value = false
    }
}

@Composable
internal fun FieldIcon(icon: ImageVector) {
    Icon(icon, contentDescription = null, tint = ZybColors.primary)
}

/** 登录表单本体：全部状态由 [LoginScreen] 持有。 */
@Composable
internal fun LoginScreenContent(
    phone: String,
    onPhoneChange: (String) -> Unit,
    code: String,
    onCodeChange: (String) -> Unit,
    tip: String,
    loading: Boolean,
    tipError: Boolean,
    countdown: Int,
    sendEnabled: Boolean,
    loginEnabled: Boolean,
    topSpacing: Float,
    fieldSpacing: Float,
    buttonSpacing: Float,
    showBack: Boolean,
    onSendCode: () -> Unit,
    onLogin: () -> Unit,
    onBack: () -> Unit,
    onRegister: () -> Unit,
    onForgot: () -> Unit,
    onAgreement: () -> Unit,
    modifier: Modifier = Modifier,
    onPrivacy: () -> Unit = {},
) {
    val context = LocalContext.current
    Column(
        modifier
            .fillMaxSize()
            .background(LocalAppearancePalette.current.pageBrush)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 12.dp),
    ) {
        if (showBack) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = L10n.tz(context, "返回"), tint = ZybColors.textSecondary)
            }
        }
        Spacer(Modifier.height(topSpacing.dp))
        Text(L10n.tz(context, "智愿宝"), fontSize = 28.sp, fontWeight = FontWeight.Bold, color = ZybColors.textPrimary)
        Text(L10n.tz(context, "全学段升学智能顾问"), fontSize = 14.sp, color = ZybColors.textSecondary)
        Spacer(Modifier.height(20.dp))
        Text(L10n.tz(context, "手机号登录"), fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = ZybColors.textPrimary)
        Text(L10n.tz(context, "未注册的手机号验证后自动创建账号"), fontSize = 12.sp, color = ZybColors.textMuted)
        Spacer(Modifier.height(fieldSpacing.dp))
        OutlinedTextField(
            value = phone,
            onValueChange = onPhoneChange,
            label = { Text(L10n.tz(context, "请输入手机号")) },
            leadingIcon = lambda1,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(fieldSpacing.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = code,
                onValueChange = onCodeChange,
                label = { Text(L10n.tz(context, "请输入验证码")) },
                leadingIcon = lambda2,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(10.dp))
            OutlinedButton(onClick = onSendCode, enabled = sendEnabled, shape = RoundedCornerShape(12.dp)) {
                Text(
                    if (countdown > 0) L10n.tz(context, "{n}s后重试").replace("{n}", countdown.toString())
                    else L10n.tz(context, "发送验证码"),
                )
            }
        }
        if (tip.isNotBlank()) {
            Spacer(Modifier.height(8.dp))
            Text(tip, fontSize = 13.sp, color = if (tipError) ZybColors.danger else ZybColors.textSecondary)
        }
        Spacer(Modifier.height(buttonSpacing.dp))
        Button(
            onClick = onLogin,
            enabled = loginEnabled,
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = ZybColors.primary),
            modifier = Modifier.fillMaxWidth().height(50.dp),
        ) {
            Text(if (loading) L10n.tz(context, "登录中...") else L10n.tz(context, "立即登录"), fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(16.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(L10n.tz(context, "登录即表示同意"), fontSize = 12.sp, color = ZybColors.textMuted)
            Text(L10n.tz(context, "《用户协议》"), fontSize = 12.sp, color = ZybColors.primary, modifier = Modifier.clickable(onClick = onAgreement))
            Text(L10n.tz(context, "和"), fontSize = 12.sp, color = ZybColors.textMuted)
            Text(L10n.tz(context, "《隐私政策》"), fontSize = 12.sp, color = ZybColors.primary, modifier = Modifier.clickable(onClick = onPrivacy))
        }
    }
}
