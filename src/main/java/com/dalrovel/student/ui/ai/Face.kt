package com.dalrovel.student.ui.ai

/**
 * Every flag defaults to off and tilt to 0f, so only eyes and mouth are required; equality
 * compares every field.
 */
private data class Face(
    val eyes: Eyes,
    val mouth: Mouth,
    val winkLeft: Boolean = false,   // left eye winking
    val tongue: Boolean = false,     // tongue shown
    val blush: Boolean = false,      // blushing cheeks
    val tilt: Float = 0f,            // head tilt
    val tear: Boolean = false,       // teardrop
    val bubbles: Boolean = false,    // bubbles beside the head
    val waves: Boolean = false,      // wave marks
    val exclaim: Boolean = false,    // "!" mark
    val floatHeart: Boolean = false, // floating heart
    val angryBrow: Boolean = false,  // angry brows
    val sadBrow: Boolean = false,    // sad brows
)
