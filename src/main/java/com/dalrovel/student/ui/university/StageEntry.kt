/*
 * Declares education stages with literal display labels, unlike CatalogTab's lookup keys, plus a
 * drawable icon resource id.
 */
package com.dalrovel.student.ui.university

import com.dalrovel.student.R

/** One of the four education stages. */
internal enum class StageEntry(val label: String, val icon: Int) {
    SENIOR("高中", R.drawable.ic_catalog_senior),
    JUNIOR("初中", R.drawable.ic_catalog_junior),
    PRIMARY("小学", R.drawable.ic_catalog_primary),
    KG("幼儿园", R.drawable.ic_catalog_kg),
}
