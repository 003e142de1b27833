/*
 * Lists three device forms, Phone, Fold and Pad, as enum constants.
 */
package com.dalrovel.student.ui.intro

enum class IntroAdForm { Phone, Fold, Pad }
