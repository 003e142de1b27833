package com.dalrovel.student.ui.discipline

// Default content type for list items: none.
internal object VolunteerHubDefaultKey : (Any?) -> Nothing? {
    /**
     * The argument is ignored; the Nothing? return type permits only null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
