package com.dalrovel.student.ui.payment

/**
 * Only downloadUrl has a default.
 */
internal data class HistoryRow(
    val orderId: String,
    val title: String,
    val amount: Double,
    val status: String,
    val channel: String,
    val time: String,
    val canApplyInvoice: Boolean,
    val invoiceStatus: String,
    val downloadUrl: String = ""
)
