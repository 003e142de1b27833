/*
 * Shows a help-video screen: a player for the selected clip, its title and description, and a
 * tappable list of every entry in HelpVideoCatalog.all. The selected index is the only shared
 * state; tapping a row changes it, which swaps video.raw and makes HelpVideoPlayer load the new
 * clip. HelpVideoPlayer reports failure or readiness through callbacks that set or clear
 * playError, which toggles a caption over the player. All visible text goes through localize.
 */
package com.dalrovel.student.ui.helpvideo

import android.content.Context
import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.prefs.LocalUiLocale
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.ZybColors

@Composable
fun HelpVideoScreen(initialId: String? = null, onBack: () -> Unit) {
    val context = LocalContext.current
    // The value is unused, but reading this CompositionLocal makes the screen recompose when the
    // UI locale changes, so every localize call runs again with the new language.
    LocalUiLocale.current
    val list = HelpVideoCatalog.all
    // indexOfFirst gives -1 when initialId is null or matches no id, and coerceAtLeast turns that
    // into 0, the first clip. rememberSaveable keeps the choice across configuration changes.
    var selected by rememberSaveable {
        mutableStateOf(list.indexOfFirst { it.id == initialId }.coerceAtLeast(0))
    }
    // Plain remember, so the error flag resets on recreation. It is cleared again once a clip
    // prepares.
    var playError by remember { mutableStateOf(false) }
    // list[selected] needs a non-empty catalog, because selected is at least 0.
    val video = list[selected]
    val palette = LocalAppearancePalette.current

    Box(
        modifier = Modifier.fillMaxSize().background(palette.pageBrush),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(Modifier.fillMaxSize()) {
            // The bar is transparent so the page brush from the outer Box shows through it.
            TopAppBar(
                title = { Text(localize(context, "新手教程"), fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Text("←", fontSize = 20.sp, color = ZybColors.primary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp)
                    .tabBarScrollClearance(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    localize(context, "跟着视频一步步操作，约半分钟到一分钟一条"),
                    color = ZybColors.textSecondary,
                    fontSize = 13.sp,
                )
                // 竖屏录屏，点下方列表切换；等比缩小、居中显示
                Box(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color(0xFF0F172A)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The height cap combined with a 9:16 ratio limits the player to 520dp tall
                    // and about 292dp wide. The width is then centred inside the full-width dark
                    // frame.
                    Box(
                        Modifier
                            .heightIn(max = 520.dp)
                            .aspectRatio(9f / 16f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The callbacks let the player drive playError without the screen touching
                        // the VideoView.
                        HelpVideoPlayer(
                            raw = video.raw,
                            onError = { playError = true },
                            onPrepared = { playError = false },
                        )
                    }
                    // Drawn as a second child of the centred frame, so the caption sits over the
                    // middle of the player.
                    if (playError) {
                        Text(
                            localize(context, "视频无法播放"),
                            color = Color.White,
                            fontSize = 14.sp,
                        )
                    }
                }
                Text(
                    localize(context, video.title),
                    color = ZybColors.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(localize(context, video.desc), color = ZybColors.textSecondary, fontSize = 13.sp)
                Text(
                    localize(context, "视频内文字与配音为简体中文"),
                    color = ZybColors.textMuted,
                    fontSize = 11.sp,
                )

                // Each row's click sets selected, which recomposes with a new video and refreshes
                // the active highlight.
                list.forEachIndexed { index, v ->
                    val active = index == selected
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(ZybColors.card)
                            .border(
                                if (active) 1.5.dp else 0.dp,
                                if (active) ZybColors.primary else Color.Transparent,
                                RoundedCornerShape(16.dp),
                            )
                            .clickable { selected = index }
                            .padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            Modifier
                                .size(40.dp)
                                .clip(CircleShape)
                                .background(if (active) ZybColors.primary else ZybColors.primary.copy(alpha = 0.10f)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                Icons.Default.PlayArrow,
                                null,
                                tint = if (active) Color.White else ZybColors.primary,
                            )
                        }
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(
                                localize(context, v.title),
                                color = ZybColors.textPrimary,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Text(
                                localize(context, v.desc),
                                color = ZybColors.textSecondary,
                                fontSize = 12.sp,
                            )
                        }
                        // Duration is the raw seconds count followed by a localized unit. For
                        // example, 45 renders as 45 plus the translated suffix.
                        Text(
                            "${v.seconds}${localize(context, "秒")}",
                            color = ZybColors.textMuted,
                            fontSize = 12.sp,
                        )
                    }
                }
            }
        }
    }
}

private fun localize(context: Context, source: String): String {
    // All on-screen strings pass through this one wrapper. That includes the catalog's titles and
    // descriptions, not only literals.
    return L10n.tz(context, source)
}

/**
 * 竖屏录屏播放（VideoView）。raw 资源切换时换 URI；
 * 出错时回调显示占位、就绪后关闭占位；自带简单媒体控制条。
 */
@Composable
private fun HelpVideoPlayer(raw: Int, onError: () -> Unit, onPrepared: () -> Unit) {
    // The same Context is used to build the view and to form the resource URI's package name.
    val ctx = LocalContext.current
    // The VideoView is created once and reused for every clip. Its MediaController is anchored to
    // the view itself, so the control bar appears over it.
    val view = remember {
        VideoView(ctx).apply {
            val controller = MediaController(ctx)
            controller.setAnchorView(this)
            setMediaController(controller)
        }
    }
    // Keyed on raw: when the clip changes, onDispose stops the old playback first, then this block
    // reinstalls listeners and loads the new URI. The listeners capture the callbacks from the
    // composition in which raw last changed.
    DisposableEffect(raw) {
        // Returning true marks the error as handled, so VideoView shows no dialog of its own. The
        // screen's caption appears instead.
        view.setOnErrorListener { _, _, _ -> onError(); true }
        // On ready, the error caption is cleared, looping is turned off so the clip plays once,
        // and playback starts without a tap.
        view.setOnPreparedListener { mp ->
            onPrepared()
            mp.isLooping = false
            view.start()
        }
        // Builds an android.resource URI from the app's package name and the integer raw resource
        // id.
        view.setVideoURI(Uri.parse("android.resource://${ctx.packageName}/$raw"))
        // Runs on a raw change and when the player leaves composition, so no clip keeps playing.
        onDispose { view.stopPlayback() }
    }
    // The factory returns the remembered view instead of building one, so AndroidView always hosts
    // the same instance that the effect configures.
    AndroidView(factory = { view }, modifier = Modifier.fillMaxSize())
}
