package com.dalrovel.student.ui.ai

/** Robot mouth shape. */
internal enum class Mouth { Smile, Talk, Laugh, O, Frown, Flat, Smirk, Wavy }
