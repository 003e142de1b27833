/*
 * Declares the catalog tabs, each pairing localization keys with a drawable icon resource.
 */
package com.dalrovel.student.ui.university

import com.dalrovel.student.R

/** The three catalog tabs. */
internal enum class CatalogTab(val titleKey: String, val hintKey: String, val icon: Int) {
    /**
     * Each hint key is its title key plus a _sub suffix.
     */
    UNDERGRAD("univ_tab_undergrad", "univ_tab_undergrad_sub", R.drawable.ic_catalog_undergrad),
    VOCATIONAL("univ_tab_voc", "univ_tab_voc_sub", R.drawable.ic_catalog_vocational),
    MAJOR("univ_tab_major", "univ_tab_major_sub", R.drawable.ic_catalog_major),
}
