package com.dalrovel.student.ui.ai

import java.util.UUID

/**
 * Either field may be empty when loaded from storage. The id only keys the chat list and is not
 * stored, so a loaded message gets a new one.
 */
data class ChatMsg(val role: String, val text: String, val id: String = UUID.randomUUID().toString())
