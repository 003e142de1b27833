/*
 * Draws two rows of filter controls that read and write MutableState objects owned by the caller,
 * so this bar and the screen share the category, province, keyword, menu-open flag and result
 * list. A category tap writes the new code, then launches fetchGuideArticles on the given scope
 * and passes it the state objects themselves. The province menu and the search icon get the same
 * states through helper functions. Typing in the keyword field only updates keyword and starts no
 * fetch by itself.
 */
package com.dalrovel.student.ui.guidearticle

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.str
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Filter bar of the guide-article screen: category chips, province picker,
 * keyword field and search action. Every filter change reloads the list.
 */
internal class GuideArticleFilterBar(
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val category: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val errorText: MutableState<String>,
    private val province: MutableState<String>,
    private val keyword: MutableState<String>,
    private val items: MutableState<List<JSONObject>>,
    private val context: Context,
    private val categories: MutableState<List<JSONObject>>,
    private val provinceMenu: MutableState<Boolean>
) {

    /**
     * Emits two sibling Rows with no wrapping column, so the caller's layout decides how they
     * stack.
     */
    @Composable
    fun Content() {
        // Category chips: "all" (empty code) followed by one chip per category.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Selected exactly when category holds the empty string. The click clears category
            // before launching the fetch, so the state handed to fetchGuideArticles already holds
            // the new value.
            FilterChip(
                selected = category.value.isEmpty(),
                onClick = {
                    category.value = ""
                    scope.launch { fetchGuideArticles(api, loading, errorText, category, province, keyword, items) }
                },
                label = { allChipLabel(context) }
            )
            // Builds one chip per JSONObject in categories, keyed by its "code" string. If two
            // entries share a code, both chips show as selected at once.
            categories.value.forEach { cat ->
                val code = str(cat, "code")
                val sel = category.value == code
                FilterChip(
                    selected = sel,
                    onClick = {
                        category.value = code
                        scope.launch { fetchGuideArticles(api, loading, errorText, category, province, keyword, items) }
                    },
                    label = { categoryChipLabel(cat, context) }
                )
            }
        }
        // Province picker, keyword field and search action.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The Box gives the button and DropdownMenu a common parent, so the menu opens
            // anchored to the button.
            Box {
                OutlinedButton(onClick = { provinceMenu.value = true }) {
                    provinceButtonLabel(province, context)
                }
                // Opening and closing depend only on provinceMenu: the button sets it to true and
                // a dismiss request sets it to false.
                DropdownMenu(
                    expanded = provinceMenu.value,
                    onDismissRequest = { provinceMenu.value = false }
                ) {
                    provinceMenuItems(scope, api, context, provinceMenu, province, loading, errorText, category, keyword, items)
                }
            }
            // Modifier.weight(1f) lets the field take whatever width the province button leaves in
            // the row.
            OutlinedTextField(
                value = keyword.value,
                onValueChange = { keyword.value = it },
                modifier = Modifier.weight(1f),
                placeholder = { keywordPlaceholder(context) },
                trailingIcon = {
                    keywordSearchIcon(scope, api, context, loading, errorText, category, province, keyword, items)
                },
                singleLine = true
            )
        }
    }
}
