package com.dalrovel.student.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Sms
import androidx.compose.runtime.Composable

// Lambda for phone field icon
internal val lambda1: @Composable () -> Unit = {
    FieldIcon(Icons.Default.PhoneAndroid)
}
// Lambda for SMS field icon
internal val lambda2: @Composable () -> Unit = {
    FieldIcon(Icons.Default.Sms)
}
