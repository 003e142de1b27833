package com.dalrovel.student.ui.ai

/** 迪学宝 AI 品牌命名 */
object AiBrand {
    /**
     * As a compile-time constant this is inlined into callers, so a change needs them recompiled.
     */
    const val MODEL_LABEL: String = "DexuebaoAI 1.8"

    /** AI 伙伴名称的存储键 */
    const val COMPANION_NAME_KEY: String = "ai_companion_name"
}
