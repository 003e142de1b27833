package com.dalrovel.student.ui.legal

/** 远端法律文档 DTO。 */
internal data class RemoteLegal(
    val docTitle: String,
    val dateLine: String,
    val intro: String?,
    val sections: List<LegalSection>,
)
