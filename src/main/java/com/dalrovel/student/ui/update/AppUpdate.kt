/*
 * Checks with the server once for a newer app version and shows a blocking or dismissible update
 * dialog. AppUpdateHost owns the state: it starts a single check, turns the result into an
 * AppUpdateInfo through AppUpdateParser, and decides whether the dialog is shown. AppUpdateDialog
 * only draws that info and reports clicks back through onUpgrade and onLater. The forceUpdate flag
 * runs through both functions: when it is set, every way to close the dialog is turned off, so the
 * dialog stays until the app is replaced.
 */
package com.dalrovel.student.ui.update

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.dalrovel.student.BuildConfig
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.theme.ZybColors

/**
 * Checks for a new app version and shows the update dialog.
 * "Later" hides it; a forced update cannot be dismissed.
 */
@Composable
fun AppUpdateHost(api: ApiClient) {
    // Stays null until a check succeeds, and while it is null nothing is drawn.
    var info by remember { mutableStateOf<AppUpdateInfo?>(null) }
    // Set only by "Later" on an optional update. It lives in remember, so it is lost if the host
    // leaves the composition.
    var dismissed by remember { mutableStateOf(false) }
    val ctx = LocalContext.current

    // The Unit key runs the check once each time the host enters the composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        try {
            // The current BuildConfig.VERSION_CODE is sent so the server can compare it with its
            // latest version.
            val j = api.checkAppVersion("android", BuildConfig.VERSION_CODE, "")
            info = AppUpdateParser.fromCheck(j)
        } catch (_: Exception) {
            // failures are ignored
        }
    }

    // A failed or pending check leaves info null, so the host shows nothing instead of an error.
    val i = info ?: return
    // A forced update ignores dismissed, so the dialog comes back on every recomposition even if
    // onLater was called.
    if (dismissed && !i.forceUpdate) return

    AppUpdateDialog(
        info = i,
        onUpgrade = {
            val url = if (i.storeUrl.isNotBlank()) i.storeUrl else i.downloadUrl
            if (url.isNotBlank()) {
                try {
                    // The store link is used first and the direct download link only when the
                    // store link is blank. If no app can open the URI (ActivityNotFoundException),
                    // the error is swallowed and the dialog stays open, so the user can tap again.
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (_: Throwable) {
                }
            }
        },
        onLater = {
            if (!i.forceUpdate) dismissed = true
        },
    )
}

/**
 * Draws the update card: a header image or a gradient, then the title, version, changelog and
 * buttons. It keeps no state of its own beyond remembered resource ids.
 */
@Composable
fun AppUpdateDialog(
    info: AppUpdateInfo,
    onUpgrade: () -> Unit,
    onLater: () -> Unit,
) {
    val ctx = LocalContext.current
    // getIdentifier returns 0 when the drawable is not in the package, and the branches below
    // treat 0 as "no image". The lookup sits in remember so it is not repeated on each
    // recomposition.
    val heroId = remember {
        ctx.resources.getIdentifier("update_hero", "drawable", ctx.packageName)
    }
    val badgeId = remember {
        ctx.resources.getIdentifier("update_badge", "drawable", ctx.packageName)
    }

    // Back presses and outside taps go to onLater only for optional updates; for forced ones they
    // are turned off in the properties as well.
    Dialog(
        onDismissRequest = { if (!info.forceUpdate) onLater() },
        properties = DialogProperties(
            dismissOnBackPress = !info.forceUpdate,
            dismissOnClickOutside = !info.forceUpdate,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // usePlatformDefaultWidth = false lets the card fill the screen width minus the 28.dp side
        // padding. The gradient background shows through only in the header, because the body
        // below draws its own white background.
        Column(
            Modifier
                .padding(horizontal = 28.dp)
                .fillMaxWidth()
                .shadow(28.dp, RoundedCornerShape(28.dp), ambientColor = Color(0x6625479E))
                .clip(RoundedCornerShape(28.dp))
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFF0B1F3A),
                            Color(0xFF1A3A7A),
                            Color(0xFFF4F8FF),
                        ),
                    ),
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Header strip: hero image (or gradient fallback) with the badge at the bottom
            Box(Modifier.fillMaxWidth().height(148.dp)) {
                // The image is cropped to fill the 148.dp strip whatever its aspect ratio.
                if (heroId != 0) {
                    Image(
                        painter = painterResource(heroId),
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth().height(148.dp),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // Same size as the hero image, so the layout does not shift when the drawable
                    // is missing.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(148.dp)
                            .background(
                                Brush.linearGradient(
                                    listOf(
                                        Color(0xFF25479E),
                                        Color(0xFF149EA6),
                                        Color(0xFF0B1F3A),
                                    ),
                                ),
                            ),
                    )
                }
                // Drawn after the hero inside the Box, so it sits on top of it, anchored to the
                // bottom centre.
                if (badgeId != 0) {
                    Image(
                        painter = painterResource(badgeId),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 4.dp)
                            .size(72.dp)
                            .shadow(12.dp, RoundedCornerShape(20.dp)),
                    )
                }
            }
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(start = 22.dp, end = 22.dp, top = 18.dp, bottom = 18.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    info.title.ifBlank { "" },
                    color = ZybColors.textPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                )
                Text(
                    "${info.versionName}",
                    color = ZybColors.primary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 6.dp),
                )
                Spacer(Modifier.height(12.dp))
                // The fixed 120.dp height together with verticalScroll makes a long changelog
                // scroll inside the box instead of making the dialog taller.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .height(120.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(ZybColors.pageBgMid)
                        .padding(12.dp)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Each line is trimmed and loses its leading bullets, and blank lines are
                    // dropped. For example, "• Fix login\n\n•New UI" becomes [" Fix login", "New
                    // UI"]; the space stays because the bullet is trimmed after the whitespace.
                    val lines = info.changelog.split('\n').map { it.trim().trimStart('•') }
                        .filter { it.isNotBlank() }
                    // An empty or whitespace-only changelog shows a fixed placeholder line instead
                    // of an empty box.
                    if (lines.isEmpty()) {
                        Text("暂无更新说明", color = ZybColors.textSecondary, fontSize = 13.sp, lineHeight = 20.sp)
                    } else {
                        lines.forEach {
                            Text("$it", color = ZybColors.textSecondary, fontSize = 13.sp, lineHeight = 20.sp, modifier = Modifier.padding(bottom = 4.dp))
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))
                // The whole 48.dp box is clickable, not only its label. Clicking calls onUpgrade
                // but does not close the dialog.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .shadow(10.dp, RoundedCornerShape(16.dp), ambientColor = ZybColors.primary.copy(alpha = 0.35f))
                        .clip(RoundedCornerShape(16.dp))
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    Color(0xFF3B8BFF),
                                    Color(0xFF1747C9),
                                ),
                            ),
                        )
                        .clickable(onClick = onUpgrade),
                    contentAlignment = Alignment.Center,
                ) {
                    // A forced update gets a different label, so the user can see that the update
                    // cannot be skipped.
                    Text(
                        if (info.forceUpdate) "立即更新（必须）" else "立即更新",
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp,
                    )
                }
                // The "Later" button exists only for optional updates. The spacer keeps some
                // bottom space under the upgrade button when the button is hidden.
                if (!info.forceUpdate) {
                    TextButton(onClick = onLater, content = AppUpdateDialogLabels.laterLabel)
                } else {
                    Spacer(Modifier.height(8.dp))
                }
            }
        }
    }
}
