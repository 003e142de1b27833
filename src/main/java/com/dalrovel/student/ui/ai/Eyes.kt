package com.dalrovel.student.ui.ai

/** Robot eye shape. */
internal enum class Eyes { Normal, LookUp, Big, Crescent, Half, Heart, Spiral, Closed, Sad }
