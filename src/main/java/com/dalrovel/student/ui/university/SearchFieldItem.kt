/*
 * Draws the search bar as one list item: a single-line text field bound to keywordState, with a
 * search button beside it. Typing only changes keywordState. queryState is passed to applySearch
 * and to the clear button, so the two states can differ until one of those runs. The keyboard's
 * search action and a tap on the button both call applySearch with the same arguments.
 */
package com.dalrovel.student.ui.university

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.ui.guide.guideAnchor
import com.dalrovel.student.ui.theme.AppearancePalette
import com.dalrovel.student.ui.theme.ZybColors

/**
 * The row carries the guide anchor "univSearch". The tab parameter is used only to choose the
 * placeholder hint.
 */
@Composable
internal fun LazyItemScope.SearchFieldItem(
    queryState: MutableState<String>,
    keywordState: MutableState<String>,
    focusManager: FocusManager,
    palette: AppearancePalette,
    locale: AppAppearancePrefs.UiLocale,
    tab: CatalogTab,
) {
    // ── 搜索框 ──────────────────────────────────────────────────────────
    Row(
        Modifier
            .fillMaxWidth()
            .guideAnchor("univSearch"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The value is read once, so the field's text and the choice of trailing icon come from
        // the same snapshot in this composition.
        val kw = keywordState.value
        // The clear button is supplied only while kw is non-empty. For an empty keyword
        // trailingIcon is null and no trailing slot is drawn. Weight 1f lets the field fill
        // whatever width the button leaves.
        OutlinedTextField(
            value = kw,
            onValueChange = { keywordState.value = it },
            modifier = Modifier.weight(1f),
            placeholder = { UniversityTabHintText(tab, locale) },
            leadingIcon = { SearchIcon(palette) },
            trailingIcon = if (kw.isNotEmpty()) {
                { UniversityClearButton(keywordState, queryState, palette, locale) }
            } else null,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(
                onSearch = { applySearch(focusManager, keywordState, queryState) },
            ),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = palette.textPrimary,
                unfocusedTextColor = palette.textPrimary,
                focusedContainerColor = palette.card,
                unfocusedContainerColor = palette.card,
                focusedBorderColor = ZybColors.primary.copy(alpha = 0.4f),
                unfocusedBorderColor = palette.border,
            ),
        )
        // Clip comes before background and clickable, so both the fill and the touch ripple follow
        // the 14.dp corners. Padding is applied last, inside the clickable modifier, so the padded
        // area also responds to taps.
        Text(
            tr(locale, "common_search"),
            modifier = Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(ZybColors.accentBrush)
                .clickable { applySearch(focusManager, keywordState, queryState) }
                .padding(horizontal = 16.dp, vertical = 16.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
