/*
 * Shows one exam policy by id. It fetches the policy JSON when the screen opens and whenever the
 * id changes, then shows an error line, a spinner or the detail content inside a policy card. A
 * transparent top bar sits over the themed page background.
 */
package com.dalrovel.student.ui.policy

import androidx.compose.foundation.background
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
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.prefs.LocalUiLocale
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.ZybColors
import org.json.JSONObject

/**
 * TopAppBar is experimental in Material 3, so its use has to be opted into.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PolicyDetailScreen(api: ApiClient, id: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // Read so the screen recomposes when the UI locale changes.
    LocalUiLocale.current
    // Passed into PolicyDetailContent together with the loaded JSON.
    val uriHandler = LocalUriHandler.current
    // Null means the policy is still loading; the body shows a spinner until it is set.
    val detail = remember { mutableStateOf<JSONObject?>(null) }
    val error = remember { mutableStateOf<String?>(null) }

    // Keyed on id, so opening a different policy fetches again.
    LaunchedEffect(id) {
        try {
            detail.value = api.policyDetail(id)
        } catch (e: Exception) {
            // Every failure gets the same fixed "missing or offline" text; the exception's own
            // message is discarded.
            error.value = L10n.tz(context, "政策不存在或已下线")
        }
    }

    // The page background comes from the current appearance palette, and the top bar stays
    // transparent over it.
    Box(Modifier.fillMaxSize().background(LocalAppearancePalette.current.pageBrush)) {
        Column(Modifier.fillMaxSize()) {
            TopAppBar(
                title = { Text(L10n.tz(context, "报考政策"), fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { PolicyScreenComposables.detailBackIcon() } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp).tabBarScrollClearance()) {
                val d = detail.value
                when {
                    // The error is checked first, so it wins over any loaded detail.
                    error.value != null -> Text(error.value.orEmpty(), color = ZybColors.danger, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    // The spinner shows only while there is no detail and no error.
                    d == null -> Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                    else -> PolicyCard(Modifier.fillMaxWidth()) { PolicyDetailContent(d, context, uriHandler)() }
                }
            }
        }
    }
}
