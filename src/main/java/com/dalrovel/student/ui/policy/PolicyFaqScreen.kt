/*
 * Shows a screen of volunteer-application FAQ entries fetched once from `api.volunteerFaq()`. The
 * fetch writes three pieces of remembered state: `rows`, `loading` and `error`. The scrolling body
 * reads that state on each recomposition to pick one view: an error line, a spinner, an
 * empty-state card, or one card per row. Every fixed label passes through `tz`, so the text
 * follows the current UI locale.
 */
package com.dalrovel.student.ui.policy

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import com.dalrovel.student.ui.theme.ZybColors
import org.json.JSONObject

@Composable
fun PolicyFaqScreen(
    api: ApiClient,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Read so the screen recomposes when the UI locale changes.
    val locale = LocalUiLocale.current
    // Binds the current `context` into `L10n.tz` so each call site only passes the source text.
    fun tz(source: String) = L10n.tz(context, source)
    // Each row is kept as a raw `JSONObject`, and its fields are read only at render time through
    // `str`.
    val rows = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }

    // Keyed on `Unit`, so the fetch runs once when the screen enters composition and does not run
    // again on recomposition or locale change.
    LaunchedEffect(Unit) {
        loading.value = true
        error.value = null
        try {
            val response = api.volunteerFaq()
            val arr = response.optJSONArray("rows")
            // A response with no `rows` array gives an empty list. Entries that are not objects
            // are dropped by `mapNotNull`, so an array of [object, 5, object] yields two rows.
            rows.value = if (arr == null) emptyList() else (0 until arr.length()).mapNotNull { idx -> arr.optJSONObject(idx) }
        } catch (e: Exception) {
            // Any exception from the call or the parsing clears `rows`, so the error branch is not
            // shown over partial data.
            rows.value = emptyList()
            error.value = tz("常见问题加载失败，请稍后重试")
        }
        // Runs after both the success path and the caught-failure path, so the spinner condition
        // at the `when` ends either way.
        loading.value = false
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalAppearancePalette.current.pageBrush),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize(),
        ) {
            TopAppBar(
                title = { Text(tz("志愿填报常见问题"), fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, contentDescription = null) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
            // The body scrolls independently below the app bar, and the 12dp spacing applies
            // between the subtitle and every card.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp)
                    .tabBarScrollClearance(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(tz("平行志愿、退档风险、专业调剂等志愿填报常见问题"), fontSize = 13.sp, color = ZybColors.textSecondary)
                // Branch order matters: an error hides everything else. The spinner shows only
                // while loading with no rows yet. An empty list after loading gives the
                // empty-state card.
                when {
                    // The stored message was already localized when it was set, and it is passed
                    // through `tz` again at render.
                    error.value != null -> Text(tz(error.value.orEmpty()), color = ZybColors.danger, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    loading.value && rows.value.isEmpty() -> Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                    rows.value.isEmpty() -> PolicyCard { Text(tz("暂无常见问题"), color = ZybColors.textMuted, fontSize = 13.sp) }
                    else -> rows.value.forEach { item ->
                        PolicyCard(Modifier.fillMaxWidth()) {
                            Text(str(item, "question"), color = ZybColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            // The answer block is drawn only when `str` returns non-blank text for
                            // the given keys. Otherwise the card shows just the question.
                            str(item, "payload", "answer", "content").takeIf { it.isNotBlank() }?.let { answer ->
                                Text(
                                    answer,
                                    color = ZybColors.textSecondary,
                                    fontSize = 13.sp,
                                    lineHeight = 20.sp,
                                    modifier = Modifier.fillMaxWidth().background(LocalAppearancePalette.current.cardAlt, RoundedCornerShape(8.dp)).padding(10.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
