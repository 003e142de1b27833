package com.dalrovel.student.ui.home

/** User progress stage used by the home screen. */
enum class HomeCompleteness { Empty, HobbiesOnly, Tested, HasReport }
