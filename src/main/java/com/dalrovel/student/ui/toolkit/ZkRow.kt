/*
 * Holds a row's name, lastLine and type as Compose state; type starts as "统招".
 */
package com.dalrovel.student.ui.toolkit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class ZkRow {
    var name by mutableStateOf("")
    var lastLine by mutableStateOf("")
    var type by mutableStateOf("统招")
}
