/*
 * Turns an entry into a no-argument callback that forwards its action to onAction.
 */
package com.dalrovel.student.ui.discipline

internal class VolunteerEntryClick(
    private val onAction: (VolunteerAction) -> Unit,
    private val entry: VolunteerEntry,
) : () -> Unit {
    override fun invoke() = onAction(entry.action)
}
