package com.dalrovel.student.ui.discipline

import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.printToString
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.stub.StandInServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The discipline catalogue reached from the volunteer tab, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DisciplineTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: StandInServer
    private val ctx get() = AppHarness.context

    @Before fun setUp() { server = AppHarness.startServer() }
    @After fun tearDown() { server.close() }

    private fun dump(block: () -> Unit) {
        try { block() } catch (e: Throwable) { println(rule.onAllNodes(isRoot(), useUnmergedTree = true).printToString(200)); throw e }
    }

    /** From the volunteer tab to 工学 › 计算机类, whose children list its majors. */
    private fun openComputerClass() {
        AppHarness.passGates("senior")
        AppHarness.launch()
        tap(rule, "关闭")
        tap(rule, L10n.tz(ctx, "志愿"))
        tap(rule, "全学科分类")
        tap(rule, "工学")
        tap(rule, "计算机类")
    }

    @Test fun disciplineNodeOpensItsChildrenAndItsDetail() = dump {
        openComputerClass()
        tap(rule, "计算机科学与技术")
        // The node's detail: its work direction and main courses, from the major it maps to.
        awaitText(rule, "就业方向", substring = true)
        awaitText(rule, "软件开发、系统架构", substring = true)
        awaitText(rule, "程序设计、数据结构、操作系统", substring = true)
    }

    @Test fun nodeWhoseDetailFailsShowsTheErrorAndRetryLoadsIt() = dump {
        openComputerClass()
        awaitText(rule, "计算机科学与技术")
        // The node goes missing between the list and its detail.
        val gone = server.table("disciplines").first { it.optString("name") == "计算机科学与技术" }
        server.table("disciplines").remove(gone)
        tap(rule, "计算机科学与技术")
        awaitText(rule, "节点不存在", substring = true)
        server.table("disciplines").add(gone)
        tap(rule, "重试")
        awaitText(rule, "软件开发、系统架构", substring = true)
    }
}
