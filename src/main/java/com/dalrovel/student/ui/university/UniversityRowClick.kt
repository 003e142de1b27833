/*
 * Binds one university row to the open callback, passing its id when invoked.
 */
package com.dalrovel.student.ui.university

import com.dalrovel.student.data.UniRow

internal class UniversityRowClick(
    private val onOpenUniversity: (String) -> Unit,
    private val row: UniRow,
) : () -> Unit {
    override fun invoke() = onOpenUniversity(row.id)
}
