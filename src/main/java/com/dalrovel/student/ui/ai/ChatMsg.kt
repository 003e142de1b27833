package com.dalrovel.student.ui.ai

/**
 * Either field may be empty when loaded from storage.
 */
data class ChatMsg(val role: String, val text: String)
