/*
 * Holds one editable row as Compose state, so edits recompose the UI that reads it. Tier starts at
 * "3", obey at true, and the rest empty.
 */
package com.dalrovel.student.ui.toolkit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class DiagRow {
    var school by mutableStateOf("")
    var major by mutableStateOf("")
    var prob by mutableStateOf("")
    var requirement by mutableStateOf("")
    var tier by mutableStateOf("3")
    var obey by mutableStateOf(true)
}
