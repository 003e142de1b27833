/*
 * Turns a switch to one discipline system into a no-argument click action that carries the shared
 * screen state the switch needs.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import org.json.JSONObject

/** Click action that switches the screen to the given discipline system. */
internal class DisciplineSystemSwitchLambda(
        private val system: DSystem,
        private val stackIds: SnapshotStateList<Long>,
        private val nodeCache: Map<Long, JSONObject>,
        private val systemKey: MutableState<String>,
        private val results: MutableState<List<JSONObject>?>,
        private val topData: MutableState<JSONObject?>,
    ) : () -> Unit {
    /**
     * Forwards system.key as the target key, in the same call shape the vocational button uses
     * with its fixed key.
     */
    override fun invoke() = switchSystem(stackIds, nodeCache, systemKey, results, topData, system.key)
}
