/*
 * Renders the first-launch privacy consent screen and a scrollable viewer for the user agreement
 * or the privacy policy, with built-in section lists as fallback content. LegalTextScreen picks
 * the document, shows the local sections at once, and may fetch a server copy through ApiClient,
 * which parseRemoteLegal splits into sections. Either version goes to LegalHighScreen.
 * LegalHighScreen keeps its scroll position, selected tab, checkbox, shake offset and toast text
 * in remembered state. The private click helpers change that state and launch animations in its
 * coroutine scope. On that screen, agreeing needs the checkbox ticked first; otherwise the button
 * shakes and a toast shows briefly.
 */
package com.dalrovel.student.ui.legal

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Sets the toast text, then moves the offset left 6, right 6 and back to 0 in three 60 ms steps
 * (180 ms in all). It then waits 1600 ms and clears the toast, so the message stays up for about
 * 1.8 s. snapTo(0f) makes every shake start from rest. The agree button reads these values as dp.
 */
private suspend fun shakeAndClearToast(shake: Animatable<Float, AnimationVector1D>, toast: MutableState<String?>) {
    toast.value = "请先勾选同意后继续"
    shake.snapTo(0f)
    shake.animateTo(-6f, animationSpec = tween(60))
    shake.animateTo(6f, animationSpec = tween(60))
    shake.animateTo(0f, animationSpec = tween(60))
    delay(1600)
    toast.value = null
}

private suspend fun scrollToSection(scroll: ScrollState, index: Int, sections: List<LegalSection>) {
    // 简化：按段落索引比例估算滚动位置。
    val total = (sections.size + 1).toFloat()
    val ratio = (index + 1f) / total
    val target = (ratio * scroll.maxValue).toInt()
    scroll.animateScrollTo(target)
}

/** 更新日期：2026年3月1日　生效日期：2026年3月8日 */
private const val LOCAL_DATE_LINE = "更新日期：2026年3月1日　生效日期：2026年3月8日"

private val BrandBlue = Color(0xFF2F6BFF)
private val BrandBlue2 = Color(0xFF3B7BFF)
/**
 * The gradient runs left to right, from the lighter BrandBlue2 into BrandBlue. Swapping the list
 * order reverses the shading. It is shared by the brand mark and the agree button.
 */
private val BrandGrad = Brush.horizontalGradient(listOf(BrandBlue2, BrandBlue))

/**
 * Built-in agreement sections, in display and tab order. Each anchor becomes a tab label and each
 * title a heading. The list builds USER_AGREEMENT_TEXT and is what LegalTextScreen shows when no
 * server copy has loaded.
 */
private val USER_AGREEMENT_SECTIONS = listOf(
    LegalSection(
        anchor = "协议接受",
        title = "一、协议的接受与变更",
        body = "您点击「同意并继续」或实际使用本平台服务，即视为已阅读、理解并接受本协议全部条款。我们可能根据法律法规或业务需要适时修订本协议；重大变更将通过应用内弹窗或显著提示再次征求同意。若您不同意变更内容，请停止使用并申请注销账号。",
    ),
    LegalSection(
        anchor = "账号使用",
        title = "二、账号注册与使用",
        body = "您应提供真实、准确、完整的手机号及必要的学校、年级等信息，并及时更新。您不得将账号出借、转让、倒卖或以任何方式提供给他人使用。因您保管不善导致的损失由您自行承担。我们发现虚假注册、滥用或异常登录时，有权采取限制登录、冻结账号等措施。\n\n· 同一手机号原则上对应一个用户账号；\n· 验证码仅限本人使用，请勿转发他人；\n· 未成年人应在监护人指导下使用本服务。",
    ),
    LegalSection(
        anchor = "信息发布",
        title = "三、志愿服务信息的发布与审核",
        body = "本平台提供的院校、专业、录取与就业等公开信息来源于公开数据源整理与模型分析，供升学规划参考。若后续开放组织方发布活动或资讯，相关内容须经平台审核后方可展示；您不得发布虚假、误导性或侵犯他人权益的信息。",
    ),
    LegalSection(
        anchor = "行为规范",
        title = "四、用户行为规范与内容审核",
        body = "您承诺不以任何方式从事以下行为：\n· 利用本应用从事违法违规活动；\n· 恶意攻击、爬取、干扰或破坏服务与数据安全；\n· 冒用他人身份、伪造成绩或升学材料；\n· 传播骚扰、侵权或不良信息。\n\n推荐结果、AI 问答与分析报告仅供参考，不构成录取承诺或官方解释。请以省级教育考试院及高校官方公布信息为准。",
    ),
    LegalSection(
        anchor = "数据安全",
        title = "五、个人信息与数据安全",
        body = "我们按照《隐私政策》收集、使用、存储与保护您的个人信息，采取加密传输与存储、访问控制、审计日志等措施。您可查阅、更正、删除个人信息，或撤回同意、申请注销账号。详情请阅读《隐私政策》。",
    ),
    LegalSection(
        anchor = "知识产权",
        title = "六、知识产权",
        body = "本应用内的软件、界面设计、文案、图表样式、算法模型及相关权利归运营方或合法权利人所有。未经书面许可，您不得复制、反编译、反向工程或将上述内容用于商业用途。您上传或填写的内容，在必要范围内授予我们为提供服务而进行存储与处理的许可。",
    ),
    LegalSection(
        anchor = "争议解决",
        title = "七、协议的修改、终止与争议解决",
        body = "您可随时停止使用本服务并申请注销。我们亦可在您严重违反本协议或法律法规时终止服务。本协议适用中华人民共和国法律。因本协议引起的争议，双方应友好协商；协商不成的，提交平台运营方所在地有管辖权的人民法院诉讼解决。",
    ),
    LegalSection(
        anchor = "免责声明",
        title = "八、免责声明",
        body = "院校招生政策、录取分数线、专业设置可能随时变化。因不可抗力、基础电信故障、第三方支付或云服务中断等非我方可控原因导致的服务暂停或数据延迟，我们将及时说明并尽力协助处理，但不对由此产生的间接损失承担责任（法律法规另有规定的除外）。",
    ),
    LegalSection(
        anchor = "联系方式",
        title = "九、联系方式",
        body = "运营主体：星河示例教育服务中心（以应用市场上架主体及营业执照为准）。\n网站：https://portal.example/\n客服邮箱：service@portal.example\n您也可以在应用内「我的」页面通过预留入口与我们联系。",
    ),
)

// Privacy policy sections, the section heading pattern, and the full legal texts
// assembled from the section lists.

val PRIVACY_POLICY_SECTIONS: List<LegalSection> = listOf(
    LegalSection(
        "引言",
        "一、引言与适用范围",
        "示例运营方（以下简称「我们」）深知个人信息对您的重要性。本政策说明我们如何收集、使用、存储、共享与保护您的个人信息，以及您享有的权利。本政策适用于徳学志愿宝客户端及相关网页服务。若我们提供的某项服务另有单独隐私说明，该说明与本政策不一致的，以专门说明为准。",
    ),
    LegalSection(
        "收集信息",
        "二、我们收集的信息",
        "· 账号信息：手机号码及短信验证码，用于注册登录与身份核验。\n" +
            "· 升学档案：您主动填写的年级、学校/院系、成绩、选科、意向地区与专业等，用于志愿推荐与升学规划。\n" +
            "· 使用记录：志愿方案生成记录、报告阅读与 AI 问答日志（不含支付密码）。\n" +
            "· 设备与日志：设备型号、操作系统版本、应用版本、访问时间与接口调用结果，用于保障服务稳定与安全。\n" +
            "· 位置信息：仅在您主动使用打卡或需要定位的功能时，经您授权后收集，可随时在系统设置中关闭。\n" +
            "· 支付信息：订单号与支付状态由微信/支付宝等渠道处理，我们不收集银行卡号或支付密码。",
    ),
    LegalSection(
        "使用目的",
        "三、信息的使用目的",
        "我们仅在提供服务所必需的范围内使用上述信息，包括：账号识别与安全风控、志愿智能推荐与报告生成、客户服务、产品改进与合规审计。我们不会出售您的个人信息，也不会将信息用于与升学服务无关的营销推送（法律法规或另行征得同意的除外）。",
    ),
    LegalSection(
        "存储期限",
        "四、信息的存储地点与期限",
        "您的个人信息存储于中华人民共和国境内服务器。账号类信息在您账号存续期间保存；注销账号后，我们将在 30 日内删除或依法匿名化相关信息（法律法规另有规定需留存的除外）。运行日志通常保存不超过 12 个月；志愿报告等业务数据按产品说明或订单约定保存。",
    ),
    LegalSection(
        "共享披露",
        "五、信息的共享、转让与公开披露",
        "未经您同意，我们不会向第三方出售个人信息。为实现短信登录、在线支付、云服务与人工智能问答，我们可能向具备合法资质的服务商提供完成该功能所必需的最少信息，并要求其保密、不得用于约定以外目的。涉及合并、收购或破产清算时，我们将要求新的持有方继续受本政策约束，否则重新征得您的授权。",
    ),
    LegalSection(
        "保护措施",
        "六、信息的保护措施",
        "我们采取行业通行的安全措施，包括但不限于：传输层加密、敏感字段加密存储、最小权限访问控制、操作审计与异常监测。如发生个人信息安全事件，我们将按照法规要求及时告知您，并上报监管部门。",
    ),
    LegalSection(
        "用户权利",
        "七、用户的权利",
        "您依法享有查阅、复制、更正、删除个人信息，撤回同意以及注销账号等权利。您可在应用「我的」相关入口申请，或发送邮件至 support@service.example。我们将在核实身份后于合理期限内答复。撤回同意不影响撤回前基于您的授权已开展的处理活动。",
    ),
    LegalSection(
        "SDK",
        "八、第三方 SDK 清单",
        "为实现必要功能，我们可能接入以下类型的第三方 SDK（具体以实际集成为准）：\n\n" +
            "短信服务商 — 登录验证码 — 手机号\n" +
            "微信支付 / 支付宝 — 会员与报告支付 — 订单号、设备标识（渠道侧）\n" +
            "推送 / 统计分析（如接入） — 消息通知与稳定性分析 — 设备信息、应用版本",
    ),
    LegalSection(
        "未成年人",
        "九、未成年人保护",
        "本应用面向升学规划场景。未满 14 周岁的用户应在监护人同意下使用；我们不会主动向未成年人推送与学习无关的商业广告。若我们发现在未获监护人同意的情况下收集了儿童个人信息，将尽快删除。",
    ),
    LegalSection(
        "更新联系",
        "十、政策更新与联系方式",
        "我们可能适时修订本政策。重大变更将通过应用内弹窗等方式再次征求同意。\n\n" +
            "运营主体：示例运营方\n" +
            "网站：https://www.service.example/\n" +
            "邮箱：support@service.example",
    ),
)

/**
 * Built once on first access, and lazy returns the same String instance on every read, which
 * LegalTextScreen's reference check (body === USER_AGREEMENT_TEXT) relies on. Layout: heading,
 * date line, a blank line and the intro paragraph. Each section then adds a blank line, its title,
 * its body and a per-section update line. trim() removes the final newline.
 */
val USER_AGREEMENT_TEXT: String by lazy {
    buildString {
        appendLine("徳学志愿宝用户协议")
        appendLine(LOCAL_DATE_LINE)
        appendLine()
        appendLine(
            "欢迎使用徳学志愿宝（以下简称「本平台」或「本应用」）。本协议是您与示例运营方之间就使用本平台升学规划、院校专业查询、志愿智能推荐、兴趣分析及在线问答等服务所订立的协议。请您在使用前仔细阅读。",
        )
        USER_AGREEMENT_SECTIONS.forEach { section ->
            appendLine()
            appendLine(section.title)
            appendLine(section.body)
            // Uses the same literal that LegalHighScreen prints under each local section when
            // showUpdateDate is true.
            appendLine("更新日期：2026年3月1日")
        }
    }.trim()
}

/**
 * Same layout as USER_AGREEMENT_TEXT but with no intro paragraph. The blank line before the first
 * heading comes from the loop rather than from a line after the date.
 */
val PRIVACY_POLICY_TEXT: String by lazy {
    buildString {
        appendLine("徳学志愿宝隐私政策")
        appendLine(LOCAL_DATE_LINE)
        PRIVACY_POLICY_SECTIONS.forEach { section ->
            appendLine()
            appendLine(section.title)
            appendLine(section.body)
            appendLine("更新日期：2026年3月1日")
        }
    }.trim()
}

private val SECTION_HEAD = Regex("^[一二三四五六七八九十]+、.+")

// ===== 首屏隐私授权 =====

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrivacyConsentScreen(
    onAgree: () -> Unit,
    onExit: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenAgreement: () -> Unit,
) {
    // Used only to look up localized strings through L10n.t.
    val context = LocalContext.current
    // Set by tapping the info card; cleared by either sheet button or by dismissing the sheet.
    var showInfo by remember { mutableStateOf(false) }
    // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping
    // half-way.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    Column(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFFEEF3FF), Color(0xFFF7F9FC), Color.White))),
    ) {
        // 品牌区
        Box(
            Modifier
                .fillMaxWidth()
                .height(200.dp)
                .background(Brush.verticalGradient(listOf(Color(0xFFDCE6FF), Color(0xFFF7F9FC)))),
        ) {
            // Pill badge pinned to the bottom-left of the 200 dp header. The first padding keeps
            // it off the header edges. The padding after clip and background pads the content
            // inside the white pill.
            Row(
                Modifier
                    .align(Alignment.BottomStart)
                    .padding(20.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(Color.White.copy(alpha = 0.85f))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier.size(22.dp).clip(RoundedCornerShape(7.dp)).background(BrandGrad),
                )
                Spacer(Modifier.width(8.dp))
                Text("德学志愿宝", color = ZybColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }

        // weight(1f) gives this column all the height left below the header, which the flexible
        // Spacer further down needs to push the buttons to the bottom.
        Column(Modifier.padding(horizontal = 24.dp).weight(1f)) {
            Text(L10n.t(context, "legal_welcome"), color = ZybColors.textPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Text(
                L10n.t(context, "legal_consent_body"),
                Modifier.padding(top = 14.dp),
                color = ZybColors.textSecondary, fontSize = 15.sp, lineHeight = 24.sp,
            )
            Row(
                Modifier.padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text(L10n.t(context, "legal_view_agreement"), color = BrandBlue, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable { onOpenAgreement() })
                Text(L10n.t(context, "legal_view_privacy"), color = BrandBlue, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable { onOpenPrivacy() })
            }
            // The whole card opens the bottom sheet. clip comes before background and border so
            // both follow the rounded shape. clickable comes before the inner padding so the touch
            // target covers the full card.
            Row(
                Modifier
                    .padding(top = 18.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(BrandBlue.copy(alpha = 0.06f))
                    .border(1.dp, BrandBlue.copy(alpha = 0.12f), RoundedCornerShape(14.dp))
                    .clickable { showInfo = true }
                    .padding(14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Box(Modifier.size(22.dp).clip(CircleShape).background(BrandBlue), contentAlignment = Alignment.Center) {
                    Text("i", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(10.dp))
                Text(
                    "这些信息用于志愿岗位匹配与身份核验，可随时在「我的」申请更正或注销。",
                    color = ZybColors.textSecondary, fontSize = 13.sp, lineHeight = 20.sp,
                )
            }
            // Absorbs the leftover height so the agree button and exit link sit at the bottom on
            // tall screens; it shrinks to nothing when space runs out.
            Spacer(Modifier.weight(1f))
            // shadow is applied before clip so the shadow is not cut off. A tap calls onAgree
            // directly: unlike the viewer's agreement bar, this screen has no checkbox gate.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .shadow(
                        elevation = 12.dp,
                        shape = RoundedCornerShape(14.dp),
                        ambientColor = BrandBlue.copy(alpha = 0.28f),
                        spotColor = BrandBlue.copy(alpha = 0.28f),
                    )
                    .clip(RoundedCornerShape(14.dp))
                    .background(BrandGrad)
                    .clickable(onClick = onAgree),
                contentAlignment = Alignment.Center,
            ) {
                Text(L10n.t(context, "legal_agree_continue"), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }
            Text(
                L10n.t(context, "legal_disagree_exit"),
                modifier = Modifier.fillMaxWidth().clickable(onClick = onExit).padding(vertical = 14.dp),
                color = ZybColors.textMuted, fontSize = 15.sp, fontWeight = FontWeight.Medium,
            )
            // Keeps the exit link above the system navigation bar, plus 8 dp of space.
            Spacer(Modifier.navigationBarsPadding().height(8.dp))
        }
    }

    // The sheet is composed only while showInfo is true. A swipe or scrim tap clears the flag
    // through onDismissRequest, so the sheet leaves composition.
    if (showInfo) {
        ModalBottomSheet(onDismissRequest = { showInfo = false }, sheetState = sheetState) {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
                Text("我们收集哪些信息？", fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    "手机号用于登录核验；年级、学校/院系用于升学阶段匹配与志愿推荐。位置信息仅在您主动使用相关打卡功能时申请。详情见隐私政策「我们收集的信息」一章。",
                    Modifier.padding(top = 10.dp),
                    color = ZybColors.textSecondary, fontSize = 14.sp, lineHeight = 22.sp,
                )
                // One tap hides the sheet and then opens the privacy policy.
                Box(
                    Modifier.padding(top = 18.dp).fillMaxWidth().height(44.dp)
                        .clip(RoundedCornerShape(12.dp)).background(BrandBlue)
                        .clickable { showInfo = false; onOpenPrivacy() },
                    contentAlignment = Alignment.Center,
                ) { Text("查看隐私政策对应章节", color = Color.White, fontWeight = FontWeight.SemiBold) }
                // Only closes the sheet and leaves the user on the consent screen.
                TextButton(onClick = { showInfo = false }, Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 16.dp)) {
                    Text(L10n.t(LocalContext.current, "legal_go_agree"), color = BrandBlue)
                }
            }
        }
    }
}

// Numbered section heading such as "一、…"
private val chineseSection = Regex("^[一二三四五六七八九十]+、.+")

/**
 * Builds a RemoteLegal from a server JSON object, or returns null when the body is blank so the
 * caller keeps the local text. The body is scanned line by line. Lines before the first heading
 * form the preamble, each heading starts a new section, and later lines collect in buffer until
 * the next heading. optString gives an empty string for missing keys, so absent fields take the
 * same fallbacks as blank ones.
 */
private fun parseRemoteLegal(obj: JSONObject, fallbackTitle: String): RemoteLegal? {
    val docTitle = obj.optString("title").ifBlank { fallbackTitle }
    // CRLF becomes LF before splitting, so no line keeps a stray carriage return. The trim drops
    // leading and trailing blank lines.
    val body = obj.optString("body").replace("\r\n", "\n").trim()
    if (body.isBlank()) return null
    val preamble = mutableListOf<String>()
    val sections = mutableListOf<LegalSection>()
    var head: String? = null
    val buffer = StringBuilder()
    // Emits the pending heading with its buffered body, then clears the buffer. Before the first
    // heading, head is null and nothing is emitted. The anchor is the first four characters after
    // the first 、 (e.g. "二、Data retention" gives "Data"). It falls back to the heading's first
    // four characters if that remainder is blank.
    fun flush() {
        val h = head ?: return
        val serial = h.substringAfter('、').trim().take(4).ifBlank { h.take(4) }
        sections += LegalSection(serial, h, buffer.toString().trim())
        buffer.clear()
    }
    body.lines().forEach { line ->
        val t = line.trim()
        // A trimmed line is a heading only if it starts with one or more Chinese numerals followed
        // by 、 and is at most 40 characters long. Longer numbered lines stay in the body as
        // ordinary text.
        if (chineseSection.matches(t) && t.length <= 40) {
            flush()
            head = t
        } else if (head == null) {
            // Text before any heading is kept untrimmed as the preamble.
            preamble += line
        } else {
            // Lines keep their own indentation; only the whole section body is trimmed, in flush.
            buffer.append(line).append('\n')
        }
    }
    // Closes the last section, which no later heading would emit.
    flush()
    // The preamble becomes the intro only when it holds non-blank text.
    val intro = preamble.joinToString("\n").trim().takeIf { it.isNotBlank() }
    // With no headings, the whole body becomes one section titled docTitle. The preamble then
    // equals the whole body, so the return drops the intro to avoid printing the text twice.
    val parsedSections = if (sections.isNotEmpty()) sections else listOf(LegalSection("正文", docTitle, body))
    // take(10) keeps only the first ten characters, such as the date part of a date-time string.
    val updateDate = obj.optString("effectiveDate").take(10)
    // publishTime wins; updateTime is used only when publishTime is blank.
    val publishDate = obj.optString("publishTime").ifBlank { obj.optString("updateTime") }.take(10)
    val version = obj.optString("versionNo")
    // Joins whichever of publish date, effective date and version are present with a full-width
    // space, e.g. only versionNo "3" gives "v3". When all three are blank the local date line is
    // used.
    val dateLine = buildList {
        if (publishDate.isNotBlank()) add("更新日期：$publishDate")
        if (updateDate.isNotBlank()) add("生效日期：$updateDate")
        if (version.isNotBlank()) add("v$version")
    }.joinToString("　").ifBlank { LOCAL_DATE_LINE }
    return RemoteLegal(docTitle, dateLine, intro.takeIf { sections.isNotEmpty() }, parsedSections)
}

/**
 * Shows the bundled sections at once and swaps in the server copy if one loads. The displayed text
 * always comes from a section list, local or remote.
 */
@Composable
fun LegalTextScreen(title: String, body: String, showAgreement: Boolean = false, onAction: (() -> Unit)? = null, client: ApiClient? = null, onBack: () -> Unit) {
    // The agreement is chosen when the title contains 协议, contains "agreement" in any case, or the
    // body is the USER_AGREEMENT_TEXT instance. Anything else is treated as the privacy policy.
    // === compares references, so an equal string built separately does not match.
    val agreement = title.contains("协议") || title.contains("Agreement", true) || body === USER_AGREEMENT_TEXT
    val sections = if (agreement) USER_AGREEMENT_SECTIONS else PRIVACY_POLICY_SECTIONS
    val fallbackTitle = if (agreement) "徳学志愿宝用户协议" else "徳学志愿宝隐私政策"
    val fallbackIntro =
        if (agreement) "欢迎使用徳学志愿宝（以下简称「本平台」或「本应用」）。本协议是您与示例科技有限公司之间就使用本平台升学规划、院校专业查询、志愿智能推荐、兴趣分析及在线问答等服务所订立的协议。请您在使用前仔细阅读。"
        else null
    var remote by remember { mutableStateOf<RemoteLegal?>(null) }
    // Refetches when the document type or client changes. A null client skips the request, and
    // runCatching turns network or parse failures into null; in both cases the local content
    // stays.
    LaunchedEffect(agreement, client) {
        val api = client ?: return@LaunchedEffect
        val slug = if (agreement) "user-agreement" else "privacy-policy"
        remote = runCatching { parseRemoteLegal(api.siteContentDetail("legal", slug), fallbackTitle) }.getOrNull()
    }
    // A local val lets the null checks below smart-cast, which a delegated var does not allow.
    val legal = remote
    // With remote content, the per-section dates are hidden because the server date line is the
    // subtitle. A remote intro that is null stays null and does not fall back to the local intro.
    LegalHighScreen(
        title = title,
        headline = legal?.docTitle ?: fallbackTitle,
        subtitle = legal?.dateLine ?: LOCAL_DATE_LINE,
        intro = if (legal != null) legal.intro else fallbackIntro,
        sections = legal?.sections ?: sections,
        showUpdateDate = legal == null,
        showAgreement = showAgreement,
        onAgree = onAction,
        onBack = onBack,
    )
}

/** 用户协议/隐私政策页：顶栏、章节标签、正文与可选的底部同意栏 */
@Composable
private fun LegalHighScreen(
    title: String,
    headline: String,
    subtitle: String,
    intro: String?,
    sections: List<LegalSection>,
    showUpdateDate: Boolean,
    onBack: () -> Unit,
    showAgreement: Boolean,
    onAgree: (() -> Unit)?,
) {
    // scroll drives the document column and tabRow the horizontal tab strip.
    val scroll = rememberScrollState()
    val tabRow = rememberScrollState()
    // The highlighted tab index; only tab taps change it, not reading or scrolling.
    val cur = remember { mutableIntStateOf(0) }
    val agreed = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    // The agree button's horizontal shake offset, read as dp; it rests at 0.
    val offsetX = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // Reading scroll.value during composition recomposes on scroll. Past 40 px, the top bar turns
    // mostly opaque white and shows a divider.
    val scrolled = scroll.value > 40

    // Children draw in order, so the top bar, the agreement bar and the toast all overlay the
    // scrolling text.
    Box(Modifier.fillMaxSize().background(Color.White)) {
        // 96 dp of top padding leaves room for the overlaid bar and tabs. With the agreement bar,
        // 220 dp of bottom padding lets the last section scroll clear of it.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(scroll)
                .statusBarsPadding()
                .padding(top = 96.dp, start = 20.dp, end = 20.dp, bottom = if (showAgreement) 220.dp else 40.dp)
        ) {
            Text(headline, color = ZybColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = ZybColors.textMuted, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp, bottom = 14.dp))
            intro?.let { Text(it, color = Color(0xFF2B2F36), fontSize = 15.sp, lineHeight = 25.sp) }
            sections.forEach { s ->
                Text(s.title, color = ZybColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 28.dp, bottom = 10.dp))
                Text(s.body, color = Color(0xFF2B2F36), fontSize = 15.sp, lineHeight = 25.sp)
                // 按需在章节后显示更新日期
                if (showUpdateDate) {
                    // Shown only for local sections; remote documents carry their date in the
                    // subtitle instead.
                    Text("更新日期：2026年3月1日", color = ZybColors.textMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 10.dp))
                }
            }
        }
        // 顶栏 + 阅读指示
        Column(
            Modifier.fillMaxWidth().background(if (scrolled) Color.White.copy(alpha = 0.92f) else Color.Transparent).statusBarsPadding()
        ) {
            Box(Modifier.fillMaxWidth().height(44.dp), contentAlignment = Alignment.Center) {
                Text("‹", color = ZybColors.textPrimary, fontSize = 28.sp, modifier = Modifier.align(Alignment.CenterStart).padding(start = 12.dp).clickable(onClick = onBack))
                Text(title, color = ZybColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            }
            // The strip scrolls sideways when the tabs do not fit. Each tap goes through
            // onPageClick, which highlights the tab and scrolls the body.
            Row(Modifier.fillMaxWidth().horizontalScroll(tabRow).padding(horizontal = 20.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                sections.forEachIndexed { i, s ->
                    Column(Modifier.clickable { onPageClick(i, scope, cur, sections, scroll) }) {
                        Text(s.anchor, color = if (cur.value == i) BrandBlue else ZybColors.textMuted, fontSize = 13.sp, fontWeight = if (cur.value == i) FontWeight.SemiBold else FontWeight.Normal)
                        // The underline is 28 dp wide on the selected tab and 0 elsewhere, which
                        // hides it.
                        Box(Modifier.padding(top = 6.dp).height(2.dp).width(if (cur.value == i) 28.dp else 0.dp).background(BrandBlue))
                    }
                }
            }
            if (scrolled) Box(Modifier.fillMaxWidth().height(0.5.dp).background(Color.Black.copy(alpha = 0.08f)))
        }
        // 底部协议确认栏
        if (showAgreement) {
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth()) {
                // Fades from transparent to 0.94 white, so text scrolling under the bar dissolves
                // instead of ending at a hard edge.
                Box(Modifier.fillMaxWidth().height(120.dp).background(Brush.verticalGradient(listOf(Color.White.copy(alpha = 0f), Color.White.copy(alpha = 0.6f), Color.White.copy(alpha = 0.94f)))))
                Column(Modifier.fillMaxWidth().background(Color.White.copy(alpha = 0.94f)).navigationBarsPadding().padding(horizontal = 20.dp, vertical = 12.dp)) {
                    // A tap anywhere on the row flips the checkbox.
                    Row(Modifier.fillMaxWidth().clickable { writeBoolean(agreed, !readBoolean(agreed)) }.padding(bottom = 10.dp), verticalAlignment = Alignment.Top) {
                        Box(Modifier.size(18.dp).clip(RoundedCornerShape(4.dp)).background(if (readBoolean(agreed)) BrandBlue else Color.White).border(1.5.dp, if (readBoolean(agreed)) BrandBlue else Color(0xFFC9CED6), RoundedCornerShape(4.dp)), contentAlignment = Alignment.Center) {
                            if (readBoolean(agreed)) Text("✓", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                        Spacer(Modifier.width(8.dp))
                        Text("我已阅读并同意《用户协议》和《隐私政策》", color = ZybColors.textSecondary, fontSize = 13.sp, lineHeight = 18.sp)
                    }
                    // The button stays clickable while unticked, so onAgreeClick can react with a
                    // shake. offset(x) applies the shake and comes before clip so the whole
                    // rounded button moves.
                    Box(
                        Modifier.fillMaxWidth().height(48.dp).offset(x = offsetX.value.dp).clip(RoundedCornerShape(12.dp)).background(BrandGrad)
                            .clickable { onAgreeClick(scope, onAgree, onBack, agreed, offsetX, err) },
                        contentAlignment = Alignment.Center
                    ) {
                        // The label dims to 55% opacity until the box is ticked.
                        Text(L10n.t(LocalContext.current, "legal_agree_continue"), color = Color.White.copy(alpha = if (readBoolean(agreed)) 1f else 0.55f), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
        // 提示浮层
        errorText(err)?.let {
            // Raised to 120 dp when the agreement bar is shown, so it floats above the button area
            // instead of behind it.
            Text(it, color = Color.White, fontSize = 13.sp, modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = if (showAgreement) 120.dp else 40.dp).clip(RoundedCornerShape(10.dp)).background(Color.Black.copy(alpha = 0.88f)).padding(horizontal = 16.dp, vertical = 10.dp))
        }
    }
}

private fun readPageIndex(state: MutableIntState): Int = state.intValue

/**
 * Thin accessors over remembered state, used by the composables and click helpers.
 */
private fun readBoolean(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readString(state: MutableState<String>): String = state.value

private fun writePageIndex(state: MutableIntState, value: Int) { state.intValue = value }

private fun writeLegal(state: MutableState<RemoteLegal?>, value: RemoteLegal) { state.value = value }

internal fun writeString(state: MutableState<String>, value: String) { state.value = value }

/**
 * Highlights the tab at once, then animates to an estimated spot: index/(sections+1) of the
 * maximum scroll, not a measured heading position. E.g. 9 sections, tab 3, maxValue 4000 px: 3/10
 * × 4000 = 1200. Tab 0 always goes to the top. When the content fits and maxValue is 0,
 * coerceAtLeast(1f) keeps each product below 1, so every target truncates to 0.
 */
private fun onPageClick(index: Int, scope: CoroutineScope, state: MutableIntState, sections: List<LegalSection>, scrollState: ScrollState) {
    writePageIndex(state, index)
    scope.launch {
        val sectionRatio = index.toFloat() / (sections.size + 1f)
        val estimateHeight = scrollState.maxValue.toFloat().coerceAtLeast(1f)
        scrollState.animateScrollTo((estimateHeight * sectionRatio).toInt())
    }
}

private fun onContinueClick(scope: CoroutineScope, onBackProvider: (() -> Unit)?, onBack: () -> Unit, hasReachedBottomState: MutableState<Boolean>, buttonLiftAnim: Animatable<Float, AnimationVector1D>, hasReachedBottomFlag: MutableState<Boolean>) {
    if (!readBoolean(hasReachedBottomState)) {
            // Not read to the end yet: nudge the button instead of leaving
            scope.launch {
                buttonLiftAnim.animateTo(8f, animationSpec = tween(180))
                buttonLiftAnim.animateTo(0f, animationSpec = tween(180))
                hasReachedBottomFlag.value = true
            }
            return
        }
        onBackProvider?.invoke() ?: onBack()
}

/**
 * Unticked, it launches shakeAndClearToast and returns. Ticked, it calls onAgree, or onBack when
 * none was given. invoke returns Unit, which is never null, so onBack runs only when onAgree is
 * null.
 */
private fun onAgreeClick(scope: CoroutineScope, onAgree: (() -> Unit)?, onBack: () -> Unit, agreed: MutableState<Boolean>, shake: Animatable<Float, AnimationVector1D>, toast: MutableState<String?>) {
    // Not ticked yet: shake the button and show the toast instead of going on
    if (!readBoolean(agreed)) {
        scope.launch { shakeAndClearToast(shake, toast) }
        return
    }
    onAgree?.invoke() ?: onBack()
}

/**
 * Null hides the toast overlay; any text shows it.
 */
private fun errorText(state: MutableState<String?>): String? = state.value

@Composable
private fun legalHighScreenEntry(title: String, headline: String, subtitle: String, intro: String?, sections: List<LegalSection>, showUpdateDate: Boolean, onBack: () -> Unit, showAgreement: Boolean, onAgree: (() -> Unit)?) {
    LegalHighScreen(title, headline, subtitle, intro, sections, showUpdateDate, onBack, showAgreement, onAgree)
}

@Composable
private fun legalTextScreenEntry(title: String, body: String, showAgreement: Boolean, onAction: (() -> Unit)?, client: ApiClient, onBack: () -> Unit) {
    LegalTextScreen(title, body, showAgreement, onAction, client, onBack)
}

@Composable
private fun privacyConsentScreenEntry(onAgree: () -> Unit, onExit: () -> Unit, onOpenPrivacy: () -> Unit, onOpenAgreement: () -> Unit) {
    PrivacyConsentScreen(onAgree, onExit, onOpenPrivacy, onOpenAgreement)
}
