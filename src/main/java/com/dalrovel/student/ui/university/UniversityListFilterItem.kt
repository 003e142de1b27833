/*
 * Shows a horizontally scrolling row of filter pills that write the chosen province and school
 * type straight into state owned by the caller. Both selections use an empty string to mean no
 * filter, which decides which pill is highlighted. The province pill only opens a menu whose open
 * flag lives here, read and written through two small helpers. Choosing inside the menu is handled
 * by ProvinceDropdownContent, which gets the same states.
 */
package com.dalrovel.student.ui.university

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalrovel.student.prefs.AppAppearancePrefs
import java.util.HashMap

/**
 * 大学列表的筛选条目：地区下拉按钮，以及「全部」和各办学性质的筛选按钮。
 */
@Composable
internal fun LazyItemScope.UniversityListFilterItem(
    natureSel: MutableState<String>,
    provinceSel: MutableState<String>,
    locale: AppAppearancePrefs.UiLocale,
    provinceTouched: MutableState<Boolean>,
    provinceCounts: List<Pair<String, Int>>,
    natureCounts: HashMap<String, Int>,
) {
    // Remembered only while this item stays in composition, so the menu starts closed whenever the
    // item is composed again.
    val provinceMenuExpanded = remember { mutableStateOf(false) }
    // 单行横向滚动；地区下拉菜单锚定在地区按钮所在的 Box 上。
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box {
            // Falls back to the all-regions label while provinceSel is empty; tapping only opens
            // the menu and leaves the selection unchanged.
            FilterPill(
                label = provinceSel.value.ifEmpty { tz(locale, "全部地区") },
                selected = provinceSel.value.isNotEmpty(),
                leadingIcon = Icons.Default.LocationOn,
                trailingIcon = Icons.Default.ArrowDropDown,
                onClick = { setMenuExpanded(provinceMenuExpanded, true) },
            )
            DropdownMenu(
                expanded = isMenuExpanded(provinceMenuExpanded),
                onDismissRequest = { setMenuExpanded(provinceMenuExpanded, false) },
            ) {
                // Receives the selection, touched flag and open flag, so what a choice does to
                // them is decided there.
                ProvinceDropdownContent(provinceSel, provinceTouched, provinceCounts, locale, provinceMenuExpanded)
            }
        }
        FilterPill(
            label = tr(locale, "common_all"),
            selected = natureSel.value.isEmpty(),
            onClick = { natureSel.value = "" },
        )
        // A type missing from natureCounts counts as 0, so it shows only while selected, and then
        // with a count of 0.
        CatalogMedia.natureNames.forEach { (nature, name) ->
            val count = natureCounts[nature] ?: 0
            // 没有院校的性质只在当前被选中时显示
            if (count > 0 || natureSel.value == nature) {
                FilterPill(
                    label = tz(locale, name),
                    selected = natureSel.value == nature,
                    count = count,
                    onClick = { natureSel.value = if (natureSel.value == nature) "" else nature },
                )
            }
        }
    }
}

/**
 * Supplies DropdownMenu's expanded value.
 */
private fun isMenuExpanded(menuExpandedState: MutableState<Boolean>): Boolean {
    return menuExpandedState.value
}

/**
 * Set to true by the province pill's click and to false by the menu's dismiss request.
 */
private fun setMenuExpanded(menuExpandedState: MutableState<Boolean>, expanded: Boolean) {
    menuExpandedState.value = expanded
}
