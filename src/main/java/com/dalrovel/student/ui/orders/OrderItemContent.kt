/*
 * Renders one order row by its index. It builds the card's callbacks, remembered so they are
 * rebuilt only when onNavigate or that order changes, then passes them to OrderCard.
 */
package com.dalrovel.student.ui.orders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import org.json.JSONObject

/** 列表条目: 为每个订单渲染 OrderCard. */
class OrderItemContent(
    private val items: List<JSONObject>,
    private val onNavigate: (String) -> Unit,
    private val confirmCancel: MutableState<JSONObject?>,
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val order = items[index]
        // 各回调按其依赖 remember, 依赖不变时复用.
        val onDetail = remember(onNavigate, order) { orderAction1(onNavigate, order) }
        val onChat = remember(onNavigate, order) { orderAction2(onNavigate, order) }
        // Keyed only on order, because confirmCancel is a constructor field and not a remember
        // key.
        val onCancel = remember(order) { orderAction3(order, confirmCancel) }
        val onMateriel = remember(onNavigate, order) { orderAction4(onNavigate, order) }
        // Depends only on onNavigate, so it does not change with the order.
        val mc = remember(onNavigate) { orderAction5(onNavigate) }
        OrderCard(order, onDetail, onChat, onCancel, onMateriel, mc)
    }
}
