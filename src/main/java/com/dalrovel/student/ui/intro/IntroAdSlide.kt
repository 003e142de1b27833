/*
 * Pairs one resource id for each of phone, fold and pad with title and subtitle keys.
 */
package com.dalrovel.student.ui.intro

data class IntroAdSlide(
    val phoneRes: Int,
    val foldRes: Int,
    val padRes: Int,
    val titleKey: String,
    val subtitleKey: String
)
