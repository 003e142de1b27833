/*
 * Shows a scrollable talent analysis screen, driven by state holders that the caller owns and
 * passes in. If the basic result is still loading and none exists yet, it shows a spinner. If
 * there is no basic result and nothing is loading, it hands the holders to
 * talentAnalysisLoadingBody. Otherwise it builds cards from the basic JSON. The deeper analysis is
 * fetched only when DeepCard calls its load callback; loadDeep then writes the deep, loading and
 * error states, and those writes redraw this screen.
 */
package com.dalrovel.student.ui.talent

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.optIntCompat
import com.dalrovel.student.data.str
import com.dalrovel.student.data.stringList
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Every value shown here is read from, or written to, the passed MutableState holders, so any
 * writer of those holders triggers recomposition here.
 */
@Composable
internal fun TalentAnalysisContent(
    pad: PaddingValues,
    context: Context,
    scope: CoroutineScope,
    api: ApiClient,
    onOpenArchive: () -> Unit,
    onMember: () -> Unit,
    onCertificates: () -> Unit,
    basicState: MutableState<JSONObject?>,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    deepState: MutableState<JSONObject?>,
    deepLoadingState: MutableState<Boolean>,
    deepErrorState: MutableState<String?>,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(pad)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .tabBarScrollClearance(scrollVertically = true),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        val basic = basicState.value
        // The spinner needs both conditions: during a reload that already has a basic result, the
        // cards stay visible instead of being replaced.
        if (loadingState.value && basic == null) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(40.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = ZybColors.primary)
            }
        } else if (basic == null) {
            LuxSurface {
                talentAnalysisLoadingBody(
                    scope = scope,
                    api = api,
                    context = context,
                    analysisError = errorState,
                    loading = loadingState,
                    basic = basicState,
                )
            }
        } else {
            // A non-null local copy, so the card calls below can take it directly.
            val b = basic
            OverviewCard(b, onOpenArchive)
            DistributionCard(b)
            // Each bullet section is skipped entirely when its list comes back empty.
            val gaps = stringList(b, "gaps")
            if (gaps.isNotEmpty()) {
                BulletCard(L10n.tz(context, "待补充"), gaps, Color(0xFFF59E0B))
            }
            val next = stringList(b, "nextSteps")
            if (next.isNotEmpty()) {
                BulletCard(L10n.tz(context, "下一步建议"), next, ZybColors.primary)
            }

            // Keyed on scope, api and context, so DeepCard gets the same lambda instance across
            // recompositions until one of those three changes.
            val onLoadDeep = remember(scope, api, context) {
                { loadDeep(scope, deepLoadingState, deepErrorState, api, deepState) }
            }
            DeepCard(
                basic = b,
                deep = deepState.value,
                loading = deepLoadingState.value,
                error = deepErrorState.value,
                onLoad = onLoadDeep,
                onOpenMember = onMember,
            )

            // The shortcut appears only when the count is exactly 0; any other count, positive or
            // negative, hides it.
            if (optIntCompat(b, "certificateCount") == 0) {
                OutlinedButton(onClick = onCertificates, modifier = Modifier.fillMaxWidth()) {
                    Text(L10n.tz(context, "去录入荣誉证书"))
                }
            }

            // A blank or whitespace-only disclaimer renders nothing instead of an empty text line.
            val disclaimer = str(b, "disclaimer")
            if (disclaimer.isNotBlank()) {
                Text(
                    disclaimer,
                    color = ZybColors.textSecondary,
                    fontSize = 11.sp,
                    lineHeight = 16.sp,
                )
            }
        }

        // Added in all three branches, so the spinner, loading body and cards all end with the
        // same bottom gap.
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Starts the request without waiting for it; the callers learn the outcome only through the three
 * state holders.
 */
private fun loadDeep(
    scope: CoroutineScope,
    deepLoading: MutableState<Boolean>,
    deepError: MutableState<String?>,
    api: ApiClient,
    deep: MutableState<JSONObject?>,
) {
    scope.launch {
        deepLoading.value = true
        // Clears any earlier error before the request, so an old message is not shown next to the
        // new spinner.
        deepError.value = null
        try {
            // Assigned only on success, so a failed reload leaves the previous deep result in
            // place.
            deep.value = api.talentDeepAnalysis()
        } catch (e: Throwable) {
            // A null exception message falls back to the exception's own text, so the error is never null.
            deepError.value = e.message ?: e.toString()
        } finally {
            // Runs on both success and failure, so the loading flag never stays true after the
            // request ends.
            deepLoading.value = false
        }
    }
}
