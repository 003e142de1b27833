package com.dalrovel.student.prefs

import org.junit.Assert.assertEquals
import org.junit.Test

class L10nTest {
    @Test fun englishLocaleGetsTheEnglishRowAndMissingKeysFallBackToChinese() {
        assertEquals("Home", L10n.t(AppAppearancePrefs.UiLocale.EN, "tab_home"))
        // The Japanese table has no "ai_hello": it falls back to the Chinese row, not the key.
        assertEquals(
            L10n.t(AppAppearancePrefs.UiLocale.ZH_CN, "ai_hello"),
            L10n.t(AppAppearancePrefs.UiLocale.JA, "ai_hello"),
        )
        assertEquals("no_such_key_x", L10n.t(AppAppearancePrefs.UiLocale.EN, "no_such_key_x"))
    }
}
