/*
 * Bundles two required values with an optional nested list of strings.
 */
package com.dalrovel.student.ui.orders

/**
 * Omitting table leaves it null, not empty.
 */
internal class AgreementSection(
    val h: String,
    val p: List<String>,
    val table: List<List<String>>? = null
)
