/*
 * Loads one guide article by id and shows it under a top bar. While the article is still null it
 * shows a spinner, if the request throws it shows a fixed error message, and otherwise it shows a
 * card with the title, tags, body and a disclaimer. The JSON object and the error string are the
 * only state: the effect writes them and each recomposition reads them.
 */
package com.dalrovel.student.ui.guidearticle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.str
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.prefs.LocalUiLocale
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import org.json.JSONObject

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GuideArticleDetailScreen(api: ApiClient, articleId: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // Read so the screen recomposes when the UI locale changes.
    LocalUiLocale.current
    val article = remember { mutableStateOf<JSONObject?>(null) }
    val error = remember { mutableStateOf<String?>(null) }

    // Keyed on articleId, so a new id starts a new request. Any Exception is replaced by one
    // localized fixed text, and the exception's own message is never shown.
    LaunchedEffect(articleId) {
        try {
            article.value = api.guideDetail(articleId)
        } catch (e: Exception) {
            error.value = L10n.tz(context, "攻略不存在")
        }
    }

    Box(Modifier.fillMaxSize().background(LocalAppearancePalette.current.pageBrush)) {
        Column(Modifier.fillMaxSize()) {
            TopAppBar(
                title = { Text(L10n.tz(context, "志愿攻略"), fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { detailBackArrowIcon() } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp).tabBarScrollClearance()) {
                val a = article.value
                // The error is checked first, so a failure shows only the message and never the
                // spinner. A null article with no error means the request is still running.
                when {
                    error.value != null -> Text(error.value.orEmpty(), color = ZybColors.danger, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    a == null -> Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                    else -> LuxSurface(Modifier.fillMaxWidth(), 16.dp) {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(str(a, "title"), color = ZybColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                            // Blank category or province values are dropped before joining, so a
                            // single tag shows without a separator and two blanks give an empty
                            // line. With both set, each part goes through L10n.tz and the result
                            // reads "category · province".
                            Text(listOf(str(a, "category"), str(a, "province")).filter { it.isNotBlank() }.joinToString(" · ") { L10n.tz(context, it) }, color = ZybColors.primary, fontSize = 12.sp)
                            // Read through str with the keys content and summary, and shown as is
                            // without going through L10n.tz.
                            Text(str(a, "content", "summary"), color = ZybColors.textSecondary, fontSize = 14.sp, lineHeight = 22.sp)
                            Text(L10n.tz(context, "内容整理自公开资料，仅供参考，请以当年官方招生政策为准。"), color = ZybColors.textMuted, fontSize = 11.sp)
                        }
                    }
                }
            }
        }
    }
}
