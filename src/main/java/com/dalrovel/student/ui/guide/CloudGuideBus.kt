/*
 * Holds the shown guide request as Compose state, so readers recompose when it changes. autoShow
 * fires only when nothing is active and the key's seen flag is unset.
 */
package com.dalrovel.student.ui.guide

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object CloudGuideBus {
    var active by mutableStateOf<GuideRequest?>(null)

    var page by mutableStateOf<GuideRequest?>(null)

    fun show(request: GuideRequest) {
        // Empty requests are dropped and leave the current value of active unchanged.
        if (request.steps.isEmpty()) return
        active = request
    }

    fun autoShow(context: Context, key: String, steps: List<CloudGuideStep>) {
        if (active != null) return
        if (!CloudGuideCatalog.shouldShow(context, key)) return
        show(GuideRequest(key, steps))
    }
}
