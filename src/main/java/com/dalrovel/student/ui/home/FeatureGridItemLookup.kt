package com.dalrovel.student.ui.home

internal class FeatureGridItemLookup(private val items: List<HomeFeature>) : (Int) -> Any? {
    // Items have no content type; the list is still indexed.
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws here instead of quietly returning null.
        items[index]
        return null
    }
}
