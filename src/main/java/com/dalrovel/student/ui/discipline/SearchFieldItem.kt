/*
 * Renders the search box as a lazy-list item tied to state owned by the caller. Each edit is
 * written to keywordState, and a blank keyword also clears resultsState. The keyboard's search
 * action passes the coroutine scope, API client, language, system key and the keyword, results,
 * loading and error states to searchSubjects. The trailing icon also receives the keyword and
 * results states. Colours come from the palette, except the focused border, which is always the
 * primary colour.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.ui.guide.guideAnchor
import com.dalrovel.student.ui.theme.AppearancePalette
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

@Composable
internal fun LazyItemScope.SearchFieldItem(
    keywordState: MutableState<String>,
    scope: CoroutineScope,
    api: ApiClient,
    systemKeyState: MutableState<String>,
    lang: String,
    palette: AppearancePalette,
    resultsState: MutableState<List<JSONObject>?>,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    locale: AppAppearancePrefs.UiLocale,
) {
    // This is a delegated read, so the field recomposes whenever keywordState changes.
    val keyword by keywordState

    OutlinedTextField(
        value = keyword,
        onValueChange = {
            keywordState.value = it
            // A blank keyword drops the previous search results.
            if (it.isBlank()) resultsState.value = null
        },
        modifier = Modifier.fillMaxWidth().guideAnchor("discSearch"),
        placeholder = { SearchFieldPlaceholder(locale) },
        leadingIcon = { SearchFieldLeading(locale) },
        trailingIcon = { SearchFieldTrailing(keywordState, resultsState, palette, locale) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = {
            searchSubjects(
                scope,
                keywordState,
                resultsState,
                loadingState,
                api,
                lang,
                systemKeyState,
                errorState,
            )
        }),
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = palette.card,
            unfocusedContainerColor = palette.card,
            focusedBorderColor = ZybColors.primary,
            unfocusedBorderColor = palette.border,
        ),
    )
}
