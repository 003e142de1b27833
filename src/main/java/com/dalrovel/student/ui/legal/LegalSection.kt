/*
 * Holds one legal section: its tab label, heading and body text.
 */
package com.dalrovel.student.ui.legal

data class LegalSection(
    val anchor: String,
    val title: String,
    val body: String,
)
