package com.dalrovel.student.ui.legal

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
 * Built on first read only, so the section lists are fully initialized before this text is
 * assembled, whatever their order in the file.
 */
val USER_AGREEMENT_TEXT: String by lazy {
    buildString {
        appendLine("徳学志愿宝用户协议")
        appendLine("更新日期：2026年3月1日　生效日期：2026年3月8日")
        appendLine()
        appendLine(
            "欢迎使用徳学志愿宝（以下简称「本平台」或「本应用」）。本协议是您与示例运营方之间就使用本平台升学规划、院校专业查询、志愿智能推荐、兴趣分析及在线问答等服务所订立的协议。请您在使用前仔细阅读。",
        )
        // Each section is preceded by a blank line and followed by its own update-date line, so
        // the date repeats after every section.
        USER_AGREEMENT_SECTIONS.forEach { section ->
            appendLine()
            appendLine(section.title)
            appendLine(section.body)
            appendLine("更新日期：2026年3月1日")
        }
    }.trim()
}

val PRIVACY_POLICY_TEXT: String by lazy {
    buildString {
        appendLine("徳学志愿宝隐私政策")
        appendLine("更新日期：2026年3月1日　生效日期：2026年3月8日")
        // There is no intro paragraph here, so the first section's leading blank line is what
        // separates it from the header date line.
        PRIVACY_POLICY_SECTIONS.forEach { section ->
            appendLine()
            appendLine(section.title)
            appendLine(section.body)
            appendLine("更新日期：2026年3月1日")
        }
    }.trim()
}

/**
 * Matches numbered section titles such as "三、信息的使用目的", but not short labels like "SDK". Without
 * MULTILINE, ^ anchors only at the start of the input.
 */
private val SECTION_HEAD = Regex("^[一二三四五六七八九十]+、.+")
