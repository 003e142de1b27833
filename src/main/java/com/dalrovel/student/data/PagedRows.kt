/*
 * Pairs a list of raw JSON rows with a separate Int total.
 */
package com.dalrovel.student.data

import org.json.JSONObject

data class PagedRows(val rows: List<JSONObject>, val total: Int)
