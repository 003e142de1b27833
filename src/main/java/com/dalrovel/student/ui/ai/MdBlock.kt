/*
 * Models one parsed markdown block as one of five closed kinds, each carrying its text.
 */
package com.dalrovel.student.ui.ai

/** One parsed markdown block. */
internal sealed class MdBlock {
    data class Heading(val level: Int, val text: String) : MdBlock()
    data class Bullet(val text: String) : MdBlock()
    /**
     * num is kept as a String rather than an Int.
     */
    data class Numbered(val num: String, val text: String) : MdBlock()
    data class Callout(val icon: String, val text: String) : MdBlock()
    data class Paragraph(val text: String) : MdBlock()
}
