package com.dalrovel.student.ui.home

import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.printToString
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.stub.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home's plan for the stored stage, its notices and the daily check-in, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: StandInServer
    private val ctx get() = AppHarness.context
    private val phone = "13800138000"
    private fun t(key: String) = L10n.t(ctx, key)

    @Before fun setUp() { server = AppHarness.startServer() }
    @After fun tearDown() { server.close() }

    private fun dump(block: () -> Unit) {
        try { block() } catch (e: Throwable) { println(rule.onAllNodes(isRoot(), useUnmergedTree = true).printToString(200)); throw e }
    }

    /** A senior's popup notice (n2) would cover home; these tests are not about it. */
    private fun launchPastPopup(): ApiClient {
        AppHarness.passGates("senior")
        NoticeStore.markPopup(ctx, "n2")
        AppHarness.launch()
        return ApiClient(ctx, TokenStore(ctx))
    }

    /**
     * Opens 每日打卡 once the page holds today's state; before that it offers the button whatever the
     * server says. The page asks for the month again when that state lands.
     */
    private fun openCheckin() {
        tap(rule, "每日打卡")
        AppHarness.advanceUntil(rule, "today's check-in state did not load") { server.log.count { "checkin/month" in it } >= 2 }
    }

    private fun login(api: ApiClient) = runBlocking { api.sendPhoneCode(phone); api.loginByPhone(phone, server.smsCode(phone)!!) }

    @Test fun seniorHomeShowsItsPrimaryActionAndEntriesOpenTheirPages() = dump {
        launchPastPopup()
        // An empty profile: the primary action is the interest test.
        awaitText(rule, t("home_interest_empty"))
        tap(rule, t("promo_quiz_cta"))
        awaitText(rule, "发现真实兴趣")
    }

    @Test fun quickGridEntryOpensItsPage() = dump {
        launchPastPopup()
        awaitText(rule, "快捷入口")
        tap(rule, "查学校")
        awaitText(rule, "共 7 所")
    }

    @Test fun popupNoticeShowsOnceOnItsOwnAndIsMarkedReadWhenOpened() = dump {
        AppHarness.passGates("senior")
        AppHarness.launch()
        awaitText(rule, "高考志愿填报时间提醒")
        tap(rule, "关闭")
        assertTrue(NoticeStore.isRead(ctx, "n2"))
        assertTrue(NoticeStore.popupSeen(ctx, "n2"))
        assertFalse(NoticeStore.isRead(ctx, "n1"))
    }

    @Test fun noticesListOpensOneAsReadAndMarksAllRead() = dump {
        launchPastPopup()
        tap(rule, t("tab_me"))
        tap(rule, L10n.tz(ctx, "消息通知"))
        tap(rule, "欢迎使用学业规划助手")
        tap(rule, "知道了")
        assertTrue(NoticeStore.isRead(ctx, "n1"))
        assertFalse(NoticeStore.isRead(ctx, "n2"))
        tap(rule, "全部已读")
        assertTrue(NoticeStore.isRead(ctx, "n2"))
    }

    @Test fun checkInMarksTodayOnce() = dump {
        val api = launchPastPopup().also { login(it) }
        openCheckin()
        tap(rule, "按下打卡")
        awaitText(rule, "今日打卡成功", substring = true)
        awaitText(rule, "已打卡")
        val today = runBlocking { api.checkinToday() }
        assertTrue(today.optBoolean("checkedIn"))
        assertEquals(1, today.optInt("total"))
    }

    @Test fun secondCheckInTheSameDayShowsTheServersRefusal() = dump {
        val api = launchPastPopup().also { login(it) }
        openCheckin()
        awaitText(rule, "按下打卡")
        // Checked in elsewhere (another device) while this page still offers the button.
        runBlocking { api.dailyCheckin("senior", "", "zh") }
        tap(rule, "按下打卡")
        awaitText(rule, "今天已经打过卡了")
        assertEquals(1, runBlocking { api.checkinToday() }.optInt("total"))
    }
}
