package com.dalrovel.student.ui.talent

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

import com.dalrovel.student.prefs.L10n

/**
 * RowScope slot content for the view label; scope, composer and rev are ignored.
 */
class DeepCardViewLabel(private val context: Context) :
    (RowScope, Composer?, Int) -> Unit {
    override fun invoke(scope: RowScope, composer: Composer?, rev: Int) {
        Text(L10n.tz(context, "查看深度分析"))
    }
}
