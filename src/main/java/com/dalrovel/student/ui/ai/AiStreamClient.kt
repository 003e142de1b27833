/*
 * Sends one question over a WebSocket and suspends until the streamed answer ends, returning the
 * accumulated text. ask builds the request and opens the socket with a listener. The listener
 * shares the done flag, text buffer, timeout tasks and continuation. ask then posts the overall
 * timeout on the main-thread Handler and registers a cancel handler. finishOk and finishErr are
 * the shared end points and resume the continuation at most once, guarded by done. clearTimeouts
 * and scheduleFirstByteTimeout manage the timeout Runnables on that Handler. active holds the
 * latest socket so cancel and the timeout tasks can close it.
 */
package com.dalrovel.student.ui.ai

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dalrovel.student.AppConfig
import com.dalrovel.student.prefs.AppAppearancePrefs
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket

/**
 * AI 单次问答的 WebSocket 流式客户端。
 *
 * `locale` / `language` 随每条 `ai_question` 上送；`companion` 为默认的 agentType。
 */
object AiStreamClient {

    /**
     * Overall limit for one answer: after 120 000 ms the buffered text is returned, or an error if
     * it is blank.
     */
    private const val STREAM_TIMEOUT_MS = 120_000L
    /**
     * Wait allowed before any content arrives; each scheduleFirstByteTimeout call restarts this 55
     * 000 ms window.
     */
    internal const val FIRST_BYTE_TIMEOUT_MS = 55_000L

    /**
     * Built on first use and then shared by every ask call.
     */
    private val client: OkHttpClient by lazy { laxWsClient() }

    /**
     * Volatile because ask sets it while cancel or CancelHandler may clear it from other threads;
     * it holds only the socket of the latest ask.
     */
    @Volatile
    internal var active: WebSocket? = null

    /**
     * 关闭当前进行中的问答 WebSocket（若有）。
     */
    fun cancel() {
        // Close code 1000 marks a normal closure.
        active?.close(1000, "cancel")
        active = null
    }

    /**
     * 发送一次提问并等待流式回答结束。
     *
     * @param onDelta 每到达一段增量文本时在主线程回调该段文本
     * @return 累积全文
     * @throws Exception 服务端报错、超时或连接失败且无任何正文
     */
    suspend fun ask(
        context: Context,
        question: String,
        userId: String,
        agentType: String = "companion",
        locale: String = AppAppearancePrefs.locale(context).code,
        onDelta: (String) -> Unit = {},
    ): String = withContext(Dispatchers.IO) {
        // done is shared by the listener, timeout tasks and cancel handler; finishOk and finishErr
        // flip it once, so the first ending wins and later ones are ignored.
        suspendCancellableCoroutine { cont ->
            val done = AtomicBoolean(false)
            val accumulated = StringBuilder()
            val mainHandler = Handler(Looper.getMainLooper())
            // A one-slot array lets the listener and helpers share one first-byte task reference;
            // scheduleFirstByteTimeout does nothing while the slot is null.
            val firstByteHolder = arrayOfNulls<Runnable>(1)
            firstByteHolder[0] = FirstByteTimeoutTask(accumulated, done, cont)
            val overallTimeout: Runnable = OverallTimeoutTask(accumulated, done, cont)

            val request = Request.Builder()
                .url(DalroVelAiService.wsUrl(context))
                .header("User-Agent", DalroVelAiService.UserAgent)
                .header("Origin", "https://${DalroVelAiService.Host}")
                .apply {
                    // A blank userId sends neither id header.
                    if (userId.isNotBlank()) {
                        header("X-Student-User-ID", userId)
                        header("X-User-ID", userId)
                    }
                }
                .build()

            val ws = client.newWebSocket(request, AiWebSocketListener(
                userId, question, agentType, locale, mainHandler, done,
                accumulated, firstByteHolder, overallTimeout, cont, onDelta, context
            ))
            // Stored before the timeout is posted so cancel and the timeout tasks can reach this
            // socket.
            active = ws

            // Only the overall timeout is posted here; it runs on the main thread after 120 s
            // unless clearTimeouts removes it first.
            mainHandler.postDelayed(overallTimeout, STREAM_TIMEOUT_MS)

            // Runs if the calling coroutine is cancelled; it closes the socket and drops both
            // timeouts.
            cont.invokeOnCancellation(CancelHandler(done, ws, firstByteHolder, mainHandler, overallTimeout))
        }
    }

    /**
     * Uses the platform's default trust store. A host is accepted only if it ends with the service
     * host name and also passes the default verifier. Read timeout 0 disables OkHttp's read limit,
     * leaving stream limits to the Handler tasks, while pings every 25 s keep the socket alive.
     */
    private fun laxWsClient(): OkHttpClient {
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }
            .trustManagers.filterIsInstance<X509TrustManager>().first()
        val ssl = SSLContext.getInstance("TLS").apply {
            init(null, arrayOf<TrustManager>(trust), SecureRandom())
        }
        return OkHttpClient.Builder()
            .sslSocketFactory(ssl.socketFactory, trust)
            .hostnameVerifier { host, session ->
                host.endsWith("study-service.example") &&
                    HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)
            }
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .pingInterval(25, TimeUnit.SECONDS)
            .build()
    }

}

/** 仅首次结束生效：以正文恢复挂起中的问答。 */
internal fun finishOk(done: AtomicBoolean, cont: CancellableContinuation<String>, text: String) {
    // compareAndSet lets only the first caller through; done is set even when the continuation is
    // no longer active, so later results are dropped.
    if (done.compareAndSet(false, true) && cont.isActive) cont.resume(text)
}

/** 仅首次结束生效：以异常恢复挂起中的问答。 */
internal fun finishErr(done: AtomicBoolean, cont: CancellableContinuation<String>, e: Exception) {
    // Same once-only rule as finishOk, so an error after success, or a second error, is ignored.
    if (done.compareAndSet(false, true) && cont.isActive) cont.resumeWithException(e)
}

/** 撤销首包超时与整体超时任务。 */
internal fun clearTimeouts(firstByteHolder: Array<Runnable?>, mainHandler: Handler, overallTimeout: Runnable) {
    // The slot may be null, in which case only the overall timeout is removed.
    firstByteHolder[0]?.let { mainHandler.removeCallbacks(it) }
    mainHandler.removeCallbacks(overallTimeout)
}

/** （重新）安排首包超时任务。 */
internal fun scheduleFirstByteTimeout(firstByteHolder: Array<Runnable?>, mainHandler: Handler) {
    val task = firstByteHolder[0] ?: return
    // Removing the task first keeps a single pending copy, so each call moves the deadline to 55 s
    // from now.
    mainHandler.removeCallbacks(task)
    mainHandler.postDelayed(task, AiStreamClient.FIRST_BYTE_TIMEOUT_MS)
}

/** AI 问答服务：地址随 AppConfig 的服务地址设置（AppConfig.aiWebSocketUrl）。 */
internal object DalroVelAiService {
    const val Host = "study-service.example"
    const val UserAgent = "DalroVelStudent-Android"

    /**
     * The URL comes from AppConfig for the given context; Host is used only for the Origin header.
     */
    fun wsUrl(context: Context): String = AppConfig.aiWebSocketUrl(context)
}
