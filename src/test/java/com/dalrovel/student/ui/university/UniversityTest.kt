package com.dalrovel.student.ui.university

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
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

/** The university tab: list, province filter, search, detail and favourites, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class UniversityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: StandInServer
    private val ctx get() = AppHarness.context
    /**
     * This number is used only by the favourite test, which logs it in before opening the tab.
     */
    private val phone = "13800138000"

    @Before fun setUp() { server = AppHarness.startServer() }
    @After fun tearDown() { server.close() }

    private fun dump(block: () -> Unit) {
        // printToString(200) limits the printed depth to 200 levels. The unmerged tree shows every
        // child node, and rethrowing keeps the test failing.
        try { block() } catch (e: Throwable) { println(rule.onAllNodes(isRoot(), useUnmergedTree = true).printToString(200)); throw e }
    }

    private fun openUniversityTab() {
        AppHarness.passGates("senior")
        AppHarness.launch()
        tap(rule, "关闭") // the senior popup notice
        // A senior's second tab is labelled 学校 (StageLayoutConfig.tab2).
        tap(rule, L10n.tz(ctx, "学校"))
        // Waiting for the count of all seven universities proves the list has loaded from the
        // server.
        awaitText(rule, "共 7 所")
    }

    /**
     * This is true when at least one node shows exactly this text.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test fun tabListsServerUniversitiesAndProvinceFilterNarrowsListAndCount() = dump {
        openUniversityTab()
        assertTrue(shown("京华师范大学"))
        tap(rule, "全部地区")
        // The province option's text is the name, two spaces and the number of universities in
        // that province.
        tap(rule, "河南  2")
        awaitText(rule, "共 2 所")
        assertTrue(shown("中原大学"))
        assertFalse(shown("京华师范大学"))
        // Level narrows within the province: of Henan's two, only 中原大学 is 985·双一流.
        tap(rule, L10n.tz(ctx, "985·双一流"))
        awaitText(rule, "共 1 所")
        // Henan's other university must now be gone from the list.
        assertFalse(shown("黄河科技学院"))
    }

    @Test fun searchFindsByNameAndDetailAddsAndRemovesFavourite() = dump {
        val api = ApiClient(ctx, TokenStore(ctx))
        runBlocking { api.sendPhoneCode(phone); api.loginByPhone(phone, server.smsCode(phone)!!) }
        openUniversityTab()
        // The search box is the first editable field on the tab.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("京华")
        tap(rule, "搜索")
        awaitText(rule, "共 1 所")
        tap(rule, "京华师范大学")
        tap(rule, "收藏院校")
        awaitText(rule, "取消收藏")
        // The favourite is read back from the server, where the only entry must be u2, the id of
        // 京华师范大学.
        assertEquals(listOf("u2"), runBlocking { api.listFavoriteUniversities() }.map { it.optString("universityId") })
        tap(rule, "取消收藏")
        awaitText(rule, "收藏院校")
        // After 取消收藏, the server must list no favourites at all.
        assertTrue(runBlocking { api.listFavoriteUniversities() }.isEmpty())
    }

    @Test fun loggedOutFavouriteAsksToLogInAndStoresNothing() = dump {
        openUniversityTab()
        tap(rule, "京华师范大学")
        tap(rule, "收藏院校")
        awaitText(rule, "请先登录")
        // Every logged request to university/favorite must carry 401, so no favourite call got
        // through without login.
        assertTrue(server.log.none { it.contains("university/favorite") && !it.contains("401") })
    }
}
