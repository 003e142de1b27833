package com.dalrovel.student.ui.university

/** Card entry — title + subtitle + icon, with a tap action. */
internal class RecoCard(val title: String, val sub: String, val icon: Int, val onClick: () -> Unit)
