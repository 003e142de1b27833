/*
 * Renders the member service agreement as one scrolling page: a fixed top bar, then a single panel
 * holding a title block, a draft notice and every entry of SECTIONS in list order. Each section is
 * drawn as a heading, then an optional table built by AgreementTable, then its paragraphs, with
 * fixed spacers between them. The only runtime input is the locale read from the context, which
 * decides whether an extra notice line is shown. No state is kept between compositions.
 */
package com.dalrovel.student.ui.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.GlassPage
import com.dalrovel.student.ui.theme.GlassPanel
import com.dalrovel.student.ui.theme.GlassTokens
import com.dalrovel.student.ui.theme.GlassTopBar

/**
 * 会员服务协议页：按章节展示内置的协议文本。
 */
@Composable
fun MemberAgreementScreen(onBack: () -> Unit) {
    // The context is needed both for the locale lookup below and for every L10n.tz call on this
    // screen.
    val ctx = LocalContext.current
    // isZh is true only for the single ZH_CN value, so every other locale counts as non-Chinese
    // here.
    val isZh = AppAppearancePrefs.locale(ctx) == AppAppearancePrefs.UiLocale.ZH_CN
    GlassPage {
        Column(Modifier.fillMaxSize()) {
            // The top bar sits outside the scrolling column, so it stays fixed while the agreement
            // scrolls; onBack is passed straight through and the screen does no navigation of its
            // own.
            GlassTopBar(L10n.tz(ctx, "会员服务协议"), onBack)

            // verticalScroll comes before padding, so the scroll viewport spans the full width
            // while the 16dp side padding applies to the scrolled content.
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp)
                    .tabBarScrollClearance(),
            ) {
                // All title, notice and section content lives in one panel, so the panel grows
                // with the agreement and scrolls as a whole.
                GlassPanel(Modifier.fillMaxWidth()) {
                    // The title and the section texts are passed to Text as they stand, while the
                    // bar title and the two notices go through L10n.tz.
                    Text(
                        "青禾升学会员服务协议",
                        color = GlassTokens.text,
                        fontSize = 19.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "运营者：青禾示例科技有限公司　版本：草案 2026-11-02",
                        color = GlassTokens.text3,
                        fontSize = 12.sp,
                    )
                    Spacer(Modifier.height(10.dp))
                    // clip comes before background so the tint gets rounded corners, and padding
                    // comes last so the text sits inside the tinted area.
                    Text(
                        L10n.tz(ctx, "本协议为草案，待法务审核后生效"),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .background(Color(0x1FF59E0B))
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        color = Color(0xFFB45309),
                        fontSize = 13.sp,
                    )
                    // This extra line appears for any locale other than ZH_CN, directly under the
                    // draft notice.
                    if (!isZh) {
                        Spacer(Modifier.height(6.dp))
                        Text(L10n.tz(ctx, "协议正文以简体中文为准"), color = GlassTokens.text3, fontSize = 12.sp)
                    }

                    // Sections appear in exactly the order of SECTIONS, and the 16dp spacer also
                    // runs before the first section, separating it from the notices.
                    for (s in SECTIONS) {
                        Spacer(Modifier.height(16.dp))
                        Text(
                            s.h,
                            color = GlassTokens.text,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // A table, when present, is drawn between the heading and the paragraphs,
                        // so it sits at the top of its section's body.
                        if (s.table != null) AgreementTable(s.table!!)
                        // Each paragraph gets its own 6dp spacer above it; a section with an empty
                        // paragraph list shows only its heading and any table.
                        for (para in s.p) {
                            Spacer(Modifier.height(6.dp))
                            Text(
                                para,
                                color = GlassTokens.text2,
                                fontSize = 14.sp,
                                lineHeight = 23.sp,
                            )
                        }
                    }
                }
                // The trailing 24dp spacer sits below the panel, inside the scrolling column, so
                // it scrolls into view after the last section.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/**
 * Draws rows of strings as a tinted, rounded block in which the first row is styled as a header.
 * Cells in a row share the width equally, and the rows are not checked for equal length.
 */
@Composable
private fun AgreementTable(rows: List<List<String>>) {
    // The top padding comes before clip and background, so the 8dp gap stays outside the tinted,
    // rounded block.
    Column(
        Modifier
            .padding(top = 8.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0x0F2563EB)),
    ) {
        // Only row index 0 gets the stronger background, the primary text colour and SemiBold
        // weight; all later rows are transparent and use text2 at Normal weight.
        rows.forEachIndexed { ri, row ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (ri == 0) Color(0x1F2563EB) else Color.Transparent)
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Every cell has weight 1f, so a row of n cells splits the padded row width into n
                // equal parts. A four-cell row gives each cell a quarter, and a row with fewer
                // cells gives each cell a wider share.
                row.forEach { cell ->
                    Text(
                        cell,
                        modifier = Modifier.weight(1f),
                        color = if (ri == 0) GlassTokens.text else GlassTokens.text2,
                        fontSize = 13.sp,
                        fontWeight = if (ri == 0) FontWeight.SemiBold else FontWeight.Normal,
                    )
                }
            }
        }
    }
}

/**
 * SECTIONS holds fourteen sections, and only the second one carries a table. That table is a
 * header row plus three rows of four cells each, so AgreementTable gives every cell a quarter of
 * its row.
 */
private val SECTIONS = listOf(
    AgreementSection(
        "一、定义",
        listOf(
            "1. 「本平台」指青禾升学及相关客户端（iOS / Android App、PC 网页、小程序、H5）。",
            "2. 「会员服务」指你付费购买的包月、包季、包年数字化权益，包括报告解锁次数及其他购买页明示的权益。",
            "3. 「你」指购买或使用会员服务的注册用户；若用户为未成年人，还包括其监护人。",
            "4. 「运营者」指青禾示例科技有限公司。",
            "5. 本协议是《用户协议》的补充；两者不一致时，涉及会员服务的内容以本协议为准。",
        ),
    ),
    AgreementSection(
        "二、会员套餐与权益",
        listOf("其他权益（AI 分段重写次数、考研读博报告、AI 助手每日提问、志愿表导出、轻咨询折扣等）以购买页「会员权益对比」当时展示为准。价格和权益如有调整，不影响你已购买且在有效期内的会员。"),
        table = listOf(
            listOf("套餐", "价格", "有效期", "报告解锁次数"),
            listOf("包月会员", "¥39", "30 天", "3 次"),
            listOf("包季会员", "¥99", "90 天", "10 次"),
            listOf("包年会员", "¥299", "365 天", "40 次"),
        ),
    ),
    AgreementSection(
        "三、生效、不自动续费与顺延",
        listOf(
            "1. 支付成功后会员立即生效，有效期从生效时起计算。",
            "2. 本服务不自动续费，到期后不会自动扣款；续费须由你主动再次购买。",
            "3. 有效期内再次购买的，有效期从当前到期日往后顺延；会员等级取两者中较高的一档；报告解锁次数累加。",
            "4. 会员到期后，未使用的报告解锁次数和 AI 权益随之失效；已解锁的报告仍可查看。",
        ),
    ),
    AgreementSection(
        "四、订单与支付",
        listOf(
            "1. 支持微信支付、支付宝等本平台当时开通的支付方式。订单金额以服务端商品目录为准。",
            "2. 订单创建后 30 分钟内未支付的，系统自动关闭该订单。",
            "3. 对已关闭或超时的待支付订单点击「继续支付」时，系统将重新创建一笔新订单，原订单不再可支付。",
            "4. 你可以在「我的订单」查看订单状态、支付记录、发票与退款申请进度。",
        ),
    ),
    AgreementSection(
        "五、退款",
        listOf(
            "1. 会员属于数字化服务。你可在「我的订单」对符合条件的已支付订单在线提交退款申请；提交后系统会自动通知客服邮箱，客服一般在 3 个工作日内完成审核。",
            "2. 通常可予退款的情形包括但不限于：重复支付、支付成功但权益未到账、误购套餐、服务与购买页描述明显不符，以及其他经核实确属运营者原因的情形。",
            "3. 通常不予退款或仅部分退款的情形包括但不限于：已超过合理申请期限且无运营者过错、权益已大部分使用（报告解锁次数等已消耗）、账号因违规被暂停、非本账号支付或无法核实支付人、以及其他不符合退款条件的情形。是否退款及退款金额以审核结果为准。",
            "4. 若该订单有待开具的发票申请，须先撤回发票申请后再提交退款；若发票已开具，审核通过前须由客服先作废发票。",
            "5. 退款成功后，款项按原支付渠道退回，对应会员权益（含剩余报告次数等）同时收回。同一订单同时仅可有一笔进行中的退款申请，且每笔订单累计申请次数有上限。",
            "6. 其他问题可联系客服邮箱：service@qinghe.example。",
        ),
    ),
    AgreementSection(
        "六、发票",
        listOf("已支付订单可在「我的订单」或「发票管理」申请电子普通发票，抬头可选个人或单位（单位须填写统一社会信用代码）。我们在提交后 7 个工作日内人工开具 PDF，开具后可在「发票管理」下载。发票信息须真实、准确，因信息错误导致无法开具或需重开的，由你承担相应后果。"),
    ),
    AgreementSection(
        "七、账号与使用规范",
        listOf(
            "1. 会员账号仅限本人使用，不得转让、出租、出借、共享或用于商业转售。",
            "2. 不得利用本平台从事违法违规、侵犯他人权益或干扰系统正常运行的行为。",
            "3. 发现异常使用或违规行为的，我们有权暂停或终止相关权益，并保留依法追究责任的权利。",
        ),
    ),
    AgreementSection(
        "八、知识产权",
        listOf("本平台的软件、界面、文案、数据编排、报告模板、商标及标识等知识产权归运营者或合法权利人所有。未经书面许可，不得复制、传播、反向工程或用于商业目的。你付费获得的是会员服务使用权，不因此取得上述知识产权。"),
    ),
    AgreementSection(
        "九、免责声明",
        listOf(
            "1. 志愿推荐、院校专业分析、报告内容及 AI 生成内容均基于公开数据、统计模型与算法生成，仅供参考，不构成录取承诺、升学保证或任何形式的专业法律/升学代理意见。",
            "2. 本平台所使用的招生计划、分数线、院校专业等数据主要来源于公开渠道及合作数据源，可能存在滞后、遗漏或口径差异；填报志愿、考研报考等请以各省教育考试院、招生单位及高校官方发布的信息为准。",
            "3. 因政策变化、数据滞后、个人填报失误、对 AI 或报告内容的依赖等导致的后果，运营者不承担责任。",
            "4. 第三方支付通道故障、网络中断、设备兼容、不可抗力或非运营者可控的原因导致的服务中断、延迟或支付异常，运营者在法律允许范围内免责，并将在能力范围内协助核实与处理。",
            "5. 在法律允许的最大范围内，运营者就会员服务承担的赔偿责任上限不超过你就该笔争议订单已实际支付的费用。",
        ),
    ),
    AgreementSection(
        "十、未成年人",
        listOf("未满十八周岁的用户购买或使用会员服务，应在监护人同意与指导下进行。监护人应妥善保管支付工具与账号，并对未成年人使用本服务的行为负责。"),
    ),
    AgreementSection(
        "十一、个人信息",
        listOf("我们处理个人信息遵循《隐私政策》。为完成支付、开票、退款与客服沟通，可能收集必要的订单、支付与联系信息，并在法律要求或履行合同所必需的范围内使用与保存。"),
    ),
    AgreementSection(
        "十二、协议变更与终止",
        listOf(
            "1. 我们可能适时修订本协议，修订后的草案或正式版本将在本平台公布；重大变更将以合理方式提示。你继续购买或使用会员服务，视为接受修订后的内容；已购买且在有效期内的权益按购买时约定执行。",
            "2. 会员到期未续费的，会员服务自动终止。你可按平台规则申请注销账号；因违规被终止服务的，已支付费用按本协议退款条款处理。",
        ),
    ),
    AgreementSection(
        "十三、争议解决",
        listOf("本协议的订立、效力、解释与争议解决适用中华人民共和国法律（不含冲突规范）。因本协议引起的争议，双方应友好协商；协商不成的，提交运营者住所地有管辖权的人民法院（深圳市）诉讼解决。"),
    ),
    AgreementSection(
        "十四、联系方式",
        listOf(
            "客服邮箱：service@qinghe.example　网站：https://www.qinghe.example/",
            "本协议未尽事宜，适用本平台《用户协议》《隐私政策》及当时有效的公示规则。",
        ),
    ),
)
