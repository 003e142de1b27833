/*
 * Adapts the discipline screen's captured state into a plain (LazyListScope) -> Unit that can be
 * handed to a lazy list as its content. The constructor stores every value and state holder. Each
 * invoke forwards all of them to disciplineScreenContent together with the receiving list scope.
 * The MutableState and SnapshotStateList fields are Compose snapshot state, so any write the built
 * items make is seen by other readers of the same holders and triggers their recomposition.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.ui.theme.AppearancePalette

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

/** Builds the lazy list content of the discipline screen from the captured screen state. */
internal class DisciplineScreenContentLambda(
    private val eyebrow: String,
    private val nodeId: Long?,
    private val node: JSONObject?,
    private val heroArt: Int,
    private val note: String,
    private val stageChip: String,
    private val stageLabel: String,
    private val onStageSetup: () -> Unit,
    private val locale: AppAppearancePrefs.UiLocale,
    private val system: DSystem,
    private val systemKey: MutableState<String>,
    private val stackIds: SnapshotStateList<Long>,
    private val nodeCache: Map<Long, JSONObject>,
    private val roots: MutableState<List<JSONObject>>,
    private val topData: MutableState<JSONObject?>,
    private val nodeLoading: MutableState<Boolean>,
    private val results: MutableState<List<JSONObject>?>,
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val subtitle: String,
    private val palette: AppearancePalette,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val selected: MutableState<MutableSet<Long>>,
    private val expanded: MutableState<Boolean>,
    private val showHint: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    /**
     * Arguments are positional, so their order must stay exactly in step with
     * disciplineScreenContent's parameter list, with the list scope last. Two same-typed
     * neighbours swapped here, such as two MutableState<Boolean> or two Strings, would still
     * compile.
     */
    override fun invoke(listScope: LazyListScope) = disciplineScreenContent(eyebrow, nodeId, node, heroArt, note, stageChip, stageLabel, onStageSetup, locale, system, systemKey, stackIds, nodeCache, roots, topData, nodeLoading, results, scope, client, subtitle, palette, loading, error, selected, expanded, showHint, listScope)
}
