/*
 * Holds the logged-in student's invite state in one shared object and produces text and a poster
 * image for sharing. A code captured before login is saved in shared preferences, then bound by
 * bindPendingAfterLogin once the user is logged in, which then calls refresh. refresh fills the
 * volatile fields from api.myInvite under a mutex. reportConversion reads boundAsInvitee, and
 * appendInvite and makePosterBitmap read inviteCode and shareUrl, so they leave text unchanged or
 * return null until a refresh has produced a code.
 */
package com.dalrovel.student.data

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface

import androidx.core.graphics.createBitmap
import androidx.core.graphics.set
import androidx.core.graphics.toColorInt

import com.dalrovel.student.R
import com.dalrovel.student.prefs.L10n

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** 邀请与分享（已登录学生）：暂存/获取/刷新邀请码、带码分享、分享海报生成、上报转化。 */
object InviteShareStore {
    /**
     * Key in the "dalrovel_student" preferences for a code captured before login, always stored
     * trimmed and uppercased.
     */
    private const val PENDING_KEY = "zyb_invite_code"

    /**
     * Set true only when a refresh obtains a non-blank inviteCode, and reset to false when refresh
     * finds the user logged out.
     */
    @Volatile var loaded: Boolean = false
        private set
    @Volatile var inviteCode: String = ""
        private set
    /**
     * Initial value, replaced by the server value or a fallback on each successful refresh.
     */
    @Volatile var shareUrl: String = "https://invite.example/#download"
        private set
    @Volatile var shareText: String = ""
        private set
    @Volatile var inviteCount: Int = 0
        private set
    @Volatile var convertCount: Int = 0
        private set
    @Volatile var bonusCredits: Int = 0
        private set
    /**
     * Code of the inviter this account is bound to; while it is blank, reportConversion sends
     * nothing.
     */
    @Volatile var boundAsInvitee: String = ""
        private set
    /**
     * Last message from bindPendingAfterLogin, on success or on failure.
     */
    @Volatile var lastTip: String = ""
        private set

    /**
     * Serializes refresh calls so their field writes never interleave; bindPendingAfterLogin and
     * reportConversion write fields without taking it.
     */
    private val mutex = Mutex()

    /**
     * Example: " ab12 " is stored as "AB12". Blank input keeps any earlier pending code, and apply
     * writes asynchronously.
     */
    fun savePendingInvite(context: Context, raw: String) {
        val code = raw.trim().uppercase()
        if (code.isBlank()) return
        context.getSharedPreferences("dalrovel_student", Context.MODE_PRIVATE)
            .edit().putString(PENDING_KEY, code).apply()
    }

    /**
     * Normalizes again on read; a missing key yields "".
     */
    fun pendingInvite(context: Context): String =
        (context.getSharedPreferences("dalrovel_student", Context.MODE_PRIVATE)
            .getString(PENDING_KEY, "") ?: "").trim().uppercase()

    fun clearPendingInvite(context: Context) {
        context.getSharedPreferences("dalrovel_student", Context.MODE_PRIVATE)
            .edit().remove(PENDING_KEY).apply()
    }

    /**
     * 已加载且已有邀请码时不重复请求。
     */
    suspend fun refreshIfNeeded(api: ApiClient, tokenStore: TokenStore) {
        if (!tokenStore.isLoggedIn()) return
        // Once a code is cached no request is made; call refresh directly to force a reload.
        if (loaded && inviteCode.isNotBlank()) return
        refresh(api, tokenStore)
    }

    suspend fun refresh(api: ApiClient, tokenStore: TokenStore) {
        mutex.withLock {
            if (!tokenStore.isLoggedIn()) {
                loaded = false
                inviteCode = ""
                return@withLock
            }
            // If myInvite throws, the failure is swallowed and every field keeps its previous
            // value.
            runCatching {
                val data = api.myInvite()
                inviteCode = data.optString("inviteCode")
                // The fallbacks use the inviteCode just assigned, so inviteCode must be set before
                // shareUrl, and shareUrl before shareText.
                shareUrl = data.optString("shareUrl").ifBlank { "https://invite.example/#download?invite=$inviteCode" }
                shareText = data.optString("shareText").ifBlank {
                    if (inviteCode.isBlank()) "" else "我在用「智愿宝」做升学规划。免费体验：$shareUrl （邀请码 $inviteCode）"
                }
                inviteCount = data.optInt("inviteCount")
                convertCount = data.optInt("convertCount")
                bonusCredits = data.optInt("bonusCredits")
                // org.json optString returns the literal text "null" for a JSON null, which is
                // mapped to "".
                boundAsInvitee = data.optString("boundAsInvitee").takeIf { it != "null" }.orEmpty()
                loaded = inviteCode.isNotBlank()
            }
        }
    }

    /** 登录后绑定暂存的邀请码。@return 是否绑定成功 */
    suspend fun bindPendingAfterLogin(api: ApiClient, tokenStore: TokenStore, context: Context): Boolean {
        val code = pendingInvite(context)
        if (code.isBlank() || !tokenStore.isLoggedIn()) return false
        return try {
            val data = api.bindInvite(code)
            // The pending code is cleared only after the server call returns, including the
            // already-bound case; on failure it stays for a later attempt.
            clearPendingInvite(context)
            // In the already-bound case the message shows the server's code, which may differ from
            // the pending one.
            val msg = if (data.optBoolean("alreadyBound")) {
                "已关联过邀请码 ${data.optString("inviteCode")}"
            } else {
                "已绑定邀请码 $code"
            }
            lastTip = msg
            // refresh swallows its own errors, so a failed reload still returns true.
            refresh(api, tokenStore)
            true
        } catch (e: Throwable) {
            // Uses the exception's message when it has one, otherwise a generic text.
            lastTip = e.message ?: "邀请码绑定失败"
            false
        }
    }

    /** 上报邀请转化。若本地尚无 boundAsInvitee，会先调 myInvite 获取。 */
    suspend fun reportConversion(
        api: ApiClient,
        tokenStore: TokenStore? = null,
        eventType: String = "first_pay",
    ) {
        // A failed lookup leaves boundAsInvitee blank, so the function returns below without
        // reporting.
        if (boundAsInvitee.isBlank()) {
            runCatching {
                val data = api.myInvite()
                boundAsInvitee = data.optString("boundAsInvitee").takeIf { it != "null" }.orEmpty()
                bonusCredits = data.optInt("bonusCredits")
            }
        }
        val invitee = boundAsInvitee
        if (invitee.isBlank()) return
        // A tracking failure is ignored and the refresh below still runs.
        runCatching { api.trackInvite(invitee, eventType) }
        // 上报结果不论成败，有 tokenStore 时都刷新一次邀请数据
        if (tokenStore == null) return
        runCatching {
            refresh(api, tokenStore)
        }
    }

    fun appendInvite(body: String): String {
        // Example: body "X" with code AB12 gives "X", a blank line, a line carrying AB12, then
        // shareUrl; a body that already contains the code is returned unchanged.
        if (inviteCode.isBlank()) return body
        if (body.contains(inviteCode)) return body
        return "$body\n\n——邀你一起用智愿宝（邀请码 $inviteCode）\n$shareUrl"
    }

    /**
     * 生成分享海报（750×1125）。邀请码为空时返回 null。
     * 背景使用内置图 R.drawable.img_invite_poster_bg，上部加半透明暗色蒙版 + 文字阴影保证标题可读；
     * 底部半透明白底卡片安放由分享链接生成的二维码 + 邀请码 + 引导语。
     */
    fun makePosterBitmap(context: Context): android.graphics.Bitmap? {
        // Null here means no refresh has yet produced a code.
        if (inviteCode.isBlank()) return null
        val poster = createBitmap(750, 1125)
        val canvas = Canvas(poster)

        // 1) 内置背景：解码失败则降级为纯深紫底
        val bg = runCatching { BitmapFactory.decodeResource(context.resources, R.drawable.img_invite_poster_bg) }.getOrNull()
        if (bg != null) {
            // The source image is scaled to the full 750×1125 poster whatever its size;
            // FILTER_BITMAP_FLAG smooths the scaling.
            canvas.drawBitmap(bg, null, RectF(0f, 0f, 750f, 1125f), Paint(Paint.FILTER_BITMAP_FLAG))
        } else {
            canvas.drawColor("#2A1A5E".toColorInt())
        }

        val gold = "#F5DFAE".toColorInt()
        // Every fixed caption goes through L10n.tz before drawing; the invite code does not.
        val tz = { s: String -> L10n.tz(context, s) }

        // 2) 上部暗色蒙版（保证标题与上半画面可读）
        val topMask = Paint().apply {
            // Vertical gradient from a dark translucent color at y=0 to transparent at y=300,
            // covering the title area.
            shader = LinearGradient(
                0f, 0f, 0f, 300f,
                android.graphics.Color.argb(150, 20, 10, 50), android.graphics.Color.TRANSPARENT,
                Shader.TileMode.CLAMP,
            )
        }
        canvas.drawRect(0f, 0f, 750f, 300f, topMask)

        // 3) 顶部文案（白字 + 阴影，保持可读）
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = android.graphics.Color.WHITE
            textSize = 50f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
            setShadowLayer(10f, 0f, 3f, android.graphics.Color.argb(140, 0, 0, 0))
        }
        // With CENTER alignment, x=375 is the horizontal middle of the 750-wide poster.
        canvas.drawText(tz("智愿宝 · 升学智能顾问"), 375f, 110f, textPaint)
        val sub = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = gold; textSize = 30f; textAlign = Paint.Align.CENTER
            setShadowLayer(6f, 0f, 2f, android.graphics.Color.argb(120, 0, 0, 0))
        }
        canvas.drawText(tz("兴趣测评 + 冲稳保志愿推荐"), 375f, 165f, sub)

        // 4) 底部卡片：高 Alpha（≈0.93 几乎不透）白底 + 金色渐变描边
        val cardRect = RectF(40f, 800f, 710f, 1060f)
        val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // An alpha of 238/255 is about 0.93.
            color = android.graphics.Color.argb(238, 255, 255, 255)
            setShadowLayer(24f, 0f, 8f, android.graphics.Color.argb(90, 30, 10, 70))
        }
        canvas.drawRoundRect(cardRect, 30f, 30f, cardPaint)
        val cardStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; strokeWidth = 4f
            shader = LinearGradient(
                cardRect.left, cardRect.top, cardRect.right, cardRect.bottom,
                "#F5DFAE".toColorInt(), "#C9A25A".toColorInt(), Shader.TileMode.CLAMP,
            )
        }
        canvas.drawRoundRect(cardRect, 30f, 30f, cardStroke)

        // 5) 卡内：左侧邀请码，右侧分享链接二维码
        val pad = 30f
        val qrSize = 200
        // Left edge of the QR code: 710−30−200 = 480, so it fills x 480–680 and y 830–1030, inside
        // the card.
        val qrRight = cardRect.right - pad - qrSize
        val qrTop = cardRect.top + pad
        // If encoding fails, the poster is drawn without a QR code.
        runCatching {
            val matrix = com.google.zxing.qrcode.QRCodeWriter()
                .encode(shareUrl, com.google.zxing.BarcodeFormat.QR_CODE, qrSize, qrSize)
            val qr = createBitmap(qrSize, qrSize)
            // Copies the BitMatrix pixel by pixel: set modules become dark, the rest white.
            for (x in 0 until qrSize) for (y in 0 until qrSize) {
                qr[x, y] = if (matrix[x, y]) "#1B1240".toColorInt() else android.graphics.Color.WHITE
            }
            qr
        }.getOrNull()?.let { canvas.drawBitmap(it, qrRight, qrTop, null) }
        // 40+30+4 = 74; every text line in the card starts here with default left alignment.
        val left = cardRect.left + pad + 4f
        // 标签：好友邀请码
        val labelBase = cardRect.top + 62f
        val code = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = "#1B1240".toColorInt(); textSize = 60f; typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
            letterSpacing = 0.08f
        }
        canvas.drawText(tz("好友邀请码"), left, labelBase, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = "#6B5BA8".toColorInt(); textSize = 26f
        })
        // 第 1 段：邀请码
        val codeBase = cardRect.top + 135f
        // The raw invite code, drawn in a bold monospace font with extra letter spacing.
        canvas.drawText(inviteCode, left, codeBase, code)

        // 第 2 段：引导语（加粗 + 紫色）
        val cta = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = "#7A5CFF".toColorInt(); textSize = 28f; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        val ctaText = tz("扫码免费体验") + " →"
        canvas.drawText(ctaText, left, cardRect.top + 190f, cta)

        // 第 3 段：免责声明，贴近卡片底部，X 轴与第 1 段一致
        canvas.drawText(tz("示例教育出品 · 数据仅供参考，不做录取承诺"), left, cardRect.bottom - 22f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = "#8A84A3".toColorInt(); textSize = 19f
        })

        return poster
    }
}
