/*
 * Describes one labelled help action with a click callback; enabled defaults to true.
 */
package com.dalrovel.student.ui.ai

data class RobotHelpItem(val label: String, val enabled: Boolean = true, val onClick: () -> Unit)
