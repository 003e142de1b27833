/*
 * Plain holder for a purchasable product: productId through stage are required, type defaults to
 * "report", and the rest default to empty, zero, false or null.
 */
package com.dalrovel.student.ui.payment

import org.json.JSONObject

internal data class PayProduct(
    val productId: String,
    val productName: String,
    val amount: Double,
    val desc: String,
    val quota: Int,
    val stage: String,
    val type: String = "report",
    val features: List<String> = emptyList(),
    val validDays: Int = 0,
    val perUse: Double = 0.0,
    val recommended: Boolean = false,
    val benefits: JSONObject? = null
)
