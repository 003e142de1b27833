/*
 * Shows a talent hub page that loads a profile summary for the trimmed user id and keeps it, plus
 * a tip message, in Compose state. loadTalentHub never touches that state directly: it reports
 * back only through the setter lambdas it is given. The screen reads completeness, talent count
 * and certificate count out of the summary JSON. It passes them, with a fixed list of four
 * pathways and the navigation callbacks, to TalentHubPaddedContent inside a transparent Scaffold
 * on GlassPage.
 */
package com.dalrovel.student.ui.talent

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Science
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.GlassPage
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
fun TalentHubScreen(
    api: ApiClient,
    userId: String,
    onBack: () -> Unit,
    onOpenArchive: () -> Unit,
    onInterestGrow: () -> Unit,
    onZhongkao: () -> Unit,
    onRecommend: () -> Unit,
    onAiAsk: (String) -> Unit,
    onResume: () -> Unit = {},
    onCertificates: () -> Unit = {},
    onAnalysis: () -> Unit = {},
) {
    val context = LocalContext.current
    // Starts as an empty object, so every count below reads 0 until the first load succeeds.
    var summary by remember { mutableStateOf(JSONObject()) }
    var tip by remember { mutableStateOf("") }
    // Trimming makes an id such as " 42 " key the effect the same as "42", and makes an all-space
    // id count as blank.
    val uid = userId.trim()
    // remember has no keys here, so the four pathways are built once and survive recomposition.
    val pathways = remember {
        listOf(
            TalentPathway(
                "arts",
                "talent_path_arts",
                "talent_path_arts_sub",
                Icons.Default.Brush,
                ZybColors.amber,
                "talent_ask_arts",
            ),
            TalentPathway(
                "sports",
                "talent_path_sports",
                "talent_path_sports_sub",
                Icons.Default.SportsSoccer,
                Color(0xFF22C55E),
                "talent_ask_sports",
            ),
            TalentPathway(
                "music",
                "talent_path_music",
                "talent_path_music_sub",
                Icons.Default.MusicNote,
                Color(0xFFF59E0B),
                "talent_ask_music",
            ),
            TalentPathway(
                "academic",
                "talent_path_academic",
                "talent_path_academic_sub",
                Icons.Default.Science,
                Color(0xFF2563EB),
                "talent_ask_academic",
            ),
        )
    }

    // Keyed on the trimmed id, so this reruns only when the id changes. The request runs in the
    // effect's scope, so an earlier request is cancelled when the id changes or when the screen
    // leaves composition.
    LaunchedEffect(uid) { loadTalentHub(uid, context, this, { tip = it }, api) { summary = it } }

    val profile = summary.optJSONObject("profile")
    // Is 0 when the summary has no "profile" object, and also when that object lacks
    // "completeness", since optInt defaults to 0.
    val completeness = profile?.optInt("completeness") ?: 0
    // The array length wins over the number field. If "talents" holds 3 items and "talentCount" is
    // 5, this gives 3. With no array it falls back to "talentCount", which is 0 when missing.
    val talentCount = summary.optJSONArray("talents")?.length() ?: summary.optInt("talentCount")
    val certCount = summary.optInt("certificateCount")

    GlassPage {
        Scaffold(
            topBar = { TalentHubTopBar(context, onBack) },
            containerColor = Color.Transparent,
        ) { pad ->
            TalentHubPaddedContent(
                pad,
                onCertificates,
                onAnalysis,
                onResume,
                context,
                pathways,
                completeness,
                talentCount,
                certCount,
                onOpenArchive,
                onInterestGrow,
                tip,
                onAiAsk,
                onZhongkao,
                onRecommend,
            )
        }
    }
}

/** 顶栏：标题 + 返回，返回图标取 TalentHubScreenIcons */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TalentHubTopBar(context: Context, onBack: () -> Unit) {
    TopAppBar(
        title = { Text(L10n.t(context, "talent_hub_title"), color = ZybColors.deepBlue, fontWeight = FontWeight.Bold) },
        navigationIcon = { IconButton(onClick = onBack, content = TalentHubScreenIcons.backIcon) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
    )
}

/**
 * Callers pass the effect's own scope, so the launched request is tied to that effect's lifetime.
 */
private fun loadTalentHub(
    uid: String,
    context: Context,
    scope: CoroutineScope,
    setTip: (String) -> Unit,
    api: ApiClient,
    setSummary: (JSONObject) -> Unit,
) {
    // With no user, no request is made and the summary is cleared.
    if (uid.isBlank()) {
        // Clearing here stops an earlier user's summary from staying on screen after the id turns
        // blank.
        setSummary(JSONObject())
        setTip(L10n.tz(context, "请先登录后查看特长档案"))
        return
    }
    scope.launch {
        // runCatching also catches CancellationException, which is why the failure branch rethrows
        // it.
        runCatching { api.stageProfileSummary(uid) }
            .onSuccess {
                setSummary(it)
                // Clears any earlier error once fresh data arrives.
                setTip("")
            }.onFailure {
                // A request cancelled by a new id leaves the tip to the newer load.
                if (it is CancellationException) throw it
                // The summary is left as it was, so a failed reload keeps showing the last data,
                // with the error text as the tip. The localized key is used only when the
                // exception has no message.
                setTip(it.message ?: L10n.t(context, "stage_profile_load_fail"))
            }
    }
}
