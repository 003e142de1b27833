/*
 * Wraps the confirm step for one import request row as a plain () -> Unit, so it can be handed to
 * a button as its click handler. Every piece of state it touches is supplied by the caller.
 */
package com.dalrovel.student.ui.orgimport

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/** 确认某条导入请求的点击回调。 */
internal class OrgImportConfirmAction(private val row: JSONObject, private val scope: CoroutineScope, private val api: ApiClient, private val ctx: Context, private val onNeedLogin: () -> Unit, private val acting: MutableState<String?>, private val loading: MutableState<Boolean>, private val error: MutableState<String?>, private val rows: MutableState<List<JSONObject>>) : () -> Unit {
    /**
     * Each call forwards the captured row and the shared acting, loading, error and rows states to
     * orgImportConfirm and does no work of its own.
     */
    override fun invoke() {
        orgImportConfirm(scope, api, ctx, onNeedLogin, acting, loading, error, rows, row)
    }
}
