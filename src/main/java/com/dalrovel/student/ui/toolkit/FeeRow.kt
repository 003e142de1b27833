/*
 * Holds a row's name and a string-keyed map of values, both observable Compose state.
 */
package com.dalrovel.student.ui.toolkit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class FeeRow {
    var name by mutableStateOf("")
    val values = mutableStateMapOf<String, String>()
}
