/*
 * Stand-in for com.google.android.gms.wearable (Google Play services Wearable Data Layer), which
 * no registry here serves. Only the members wear/PhoneWearBridge and wear/PhoneWearListenerService
 * call. No watch is ever connected: data items and messages are accepted, complete at once and
 * reach nobody, and no event ever comes back.
 */
package com.google.android.gms.wearable

import android.content.Context
import android.net.Uri
import com.google.android.gms.tasks.Task

object Wearable {
    fun getDataClient(context: Context): DataClient = DataClient()

    fun getMessageClient(context: Context): MessageClient = MessageClient()
}

class DataClient internal constructor() {
    /** Stored nowhere: there is no node to sync it to. */
    fun putDataItem(request: PutDataRequest): Task<DataItem> =
        Task.done(DataItem(request.uri, request.dataMap))
}

class MessageClient internal constructor() {
    /** Completes with request id 0; no node receives it. */
    fun sendMessage(nodeId: String, path: String, data: ByteArray?): Task<Int> = Task.done(0)
}

class DataMap {
    private val values = HashMap<String, Any?>()

    fun putString(key: String, value: String) {
        values[key] = value
    }

    fun getString(key: String): String? = values[key] as? String
}

class PutDataMapRequest private constructor(path: String) {
    private val uri: Uri = Uri.Builder().scheme("wear").path(path).build()

    val dataMap: DataMap = DataMap()

    fun asPutDataRequest(): PutDataRequest = PutDataRequest(uri, dataMap)

    companion object {
        @JvmStatic
        fun create(path: String): PutDataMapRequest = PutDataMapRequest(path)
    }
}

class PutDataRequest internal constructor(val uri: Uri, internal val dataMap: DataMap) {
    fun setUrgent(): PutDataRequest = this
}

class DataItem(val uri: Uri, internal val dataMap: DataMap)

class DataMapItem private constructor(val dataMap: DataMap) {
    companion object {
        @JvmStatic
        fun fromDataItem(dataItem: DataItem): DataMapItem = DataMapItem(dataItem.dataMap)
    }
}

class DataEvent(val type: Int, val dataItem: DataItem) {
    companion object {
        const val TYPE_CHANGED = 1
    }
}

class DataEventBuffer(private val events: List<DataEvent>) : Iterable<DataEvent> {
    override fun iterator(): Iterator<DataEvent> = events.iterator()
}

class MessageEvent(val path: String, val data: ByteArray, val sourceNodeId: String)
