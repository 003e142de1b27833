/*
 * Stores every argument of one bottom-bar call so it can be run again later from a composer and an
 * integer. The constructor copies five labels, five selection flags, five click callbacks and two
 * integers into read-only fields. invoke hands all of them, in the same order, to rootNavBody,
 * adding the two values it receives.
 */
package com.dalrovel.student.ui

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

class IosStyleBottomBarRestartLambda : Function2<Any?, Any?, Any?> {
    val labelHome: String
    val labelTab2: String
    val labelTab3: String
    val labelAi: String
    val labelMe: String
    val selectedHome: Boolean
    val selectedTab2: Boolean
    val selectedTab3: Boolean
    val selectedAi: Boolean
    val selectedMe: Boolean
    val onHome: Function0<Unit>
    val onTab2: Function0<Unit>
    val onTab3: Function0<Unit>
    val onAi: Function0<Unit>
    val onMe: Function0<Unit>
    /**
     * Both integers reach rootNavBody unchanged on every invoke; nothing here reads or alters
     * them.
     */
    val changed: Int
    val changed1: Int

    constructor(labelHome: String, labelTab2: String, labelTab3: String, labelAi: String, labelMe: String, selectedHome: Boolean, selectedTab2: Boolean, selectedTab3: Boolean, selectedAi: Boolean, selectedMe: Boolean, onHome: Function0<Unit>, onTab2: Function0<Unit>, onTab3: Function0<Unit>, onAi: Function0<Unit>, onMe: Function0<Unit>, changed: Int, changed1: Int) {
        this.labelHome = labelHome
        this.labelTab2 = labelTab2
        this.labelTab3 = labelTab3
        this.labelAi = labelAi
        this.labelMe = labelMe
        this.selectedHome = selectedHome
        this.selectedTab2 = selectedTab2
        this.selectedTab3 = selectedTab3
        this.selectedAi = selectedAi
        this.selectedMe = selectedMe
        this.onHome = onHome
        this.onTab2 = onTab2
        this.onTab3 = onTab3
        this.onAi = onAi
        this.onMe = onMe
        this.changed = changed
        this.changed1 = changed1
    }

    /**
     * obj must be a Composer and obj2 an Int, or the casts throw ClassCastException; the result is
     * whatever rootNavBody returns.
     */
    override fun invoke(obj: Any?, obj2: Any?): Any? {
        return rootNavBody(this.labelHome, this.labelTab2, this.labelTab3, this.labelAi, this.labelMe, this.selectedHome, this.selectedTab2, this.selectedTab3, this.selectedAi, this.selectedMe, this.onHome, this.onTab2, this.onTab3, this.onAi, this.onMe, this.changed, this.changed1, obj as Composer, obj2 as Int)
    }
}
