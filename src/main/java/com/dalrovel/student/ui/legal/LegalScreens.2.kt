package com.dalrovel.student.ui.legal

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** 更新日期：2026年3月1日　生效日期：2026年3月8日 */
private const val LOCAL_DATE_LINE = "更新日期：2026年3月1日　生效日期：2026年3月8日"

/**
 * Both brand colors use ARGB with alpha FF, so they are fully opaque.
 */
private val BrandBlue = Color(0xFF2F6BFF)
private val BrandBlue2 = Color(0xFF3B7BFF)
/**
 * The gradient runs left to right, from the lighter BrandBlue2 into BrandBlue. Swapping the list
 * order reverses the shading.
 */
private val BrandGrad = Brush.horizontalGradient(listOf(BrandBlue2, BrandBlue))

/**
 * Each title carries a fixed Chinese numeral, 一 through 九, that matches its position in this list,
 * so inserting, removing or reordering a section means renumbering the titles by hand. Bodies are
 * plain strings: "\n\n" separates paragraphs and "· " starts bullet lines.
 */
private val USER_AGREEMENT_SECTIONS = listOf(
    LegalSection(
        id = "协议接受",
        title = "一、协议的接受与变更",
        body = "您点击「同意并继续」或实际使用本平台服务，即视为已阅读、理解并接受本协议全部条款。我们可能根据法律法规或业务需要适时修订本协议；重大变更将通过应用内弹窗或显著提示再次征求同意。若您不同意变更内容，请停止使用并申请注销账号。",
    ),
    LegalSection(
        id = "账号使用",
        title = "二、账号注册与使用",
        body = "您应提供真实、准确、完整的手机号及必要的学校、年级等信息，并及时更新。您不得将账号出借、转让、倒卖或以任何方式提供给他人使用。因您保管不善导致的损失由您自行承担。我们发现虚假注册、滥用或异常登录时，有权采取限制登录、冻结账号等措施。\n\n· 同一手机号原则上对应一个用户账号；\n· 验证码仅限本人使用，请勿转发他人；\n· 未成年人应在监护人指导下使用本服务。",
    ),
    LegalSection(
        id = "信息发布",
        title = "三、志愿服务信息的发布与审核",
        body = "本平台提供的院校、专业、录取与就业等公开信息来源于公开数据源整理与模型分析，供升学规划参考。若后续开放组织方发布活动或资讯，相关内容须经平台审核后方可展示；您不得发布虚假、误导性或侵犯他人权益的信息。",
    ),
    LegalSection(
        id = "行为规范",
        title = "四、用户行为规范与内容审核",
        body = "您承诺不以任何方式从事以下行为：\n· 利用本应用从事违法违规活动；\n· 恶意攻击、爬取、干扰或破坏服务与数据安全；\n· 冒用他人身份、伪造成绩或升学材料；\n· 传播骚扰、侵权或不良信息。\n\n推荐结果、AI 问答与分析报告仅供参考，不构成录取承诺或官方解释。请以省级教育考试院及高校官方公布信息为准。",
    ),
    LegalSection(
        id = "数据安全",
        title = "五、个人信息与数据安全",
        body = "我们按照《隐私政策》收集、使用、存储与保护您的个人信息，采取加密传输与存储、访问控制、审计日志等措施。您可查阅、更正、删除个人信息，或撤回同意、申请注销账号。详情请阅读《隐私政策》。",
    ),
    LegalSection(
        id = "知识产权",
        title = "六、知识产权",
        body = "本应用内的软件、界面设计、文案、图表样式、算法模型及相关权利归运营方或合法权利人所有。未经书面许可，您不得复制、反编译、反向工程或将上述内容用于商业用途。您上传或填写的内容，在必要范围内授予我们为提供服务而进行存储与处理的许可。",
    ),
    LegalSection(
        id = "争议解决",
        title = "七、协议的修改、终止与争议解决",
        body = "您可随时停止使用本服务并申请注销。我们亦可在您严重违反本协议或法律法规时终止服务。本协议适用中华人民共和国法律。因本协议引起的争议，双方应友好协商；协商不成的，提交平台运营方所在地有管辖权的人民法院诉讼解决。",
    ),
    LegalSection(
        id = "免责声明",
        title = "八、免责声明",
        body = "院校招生政策、录取分数线、专业设置可能随时变化。因不可抗力、基础电信故障、第三方支付或云服务中断等非我方可控原因导致的服务暂停或数据延迟，我们将及时说明并尽力协助处理，但不对由此产生的间接损失承担责任（法律法规另有规定的除外）。",
    ),
    LegalSection(
        id = "联系方式",
        title = "九、联系方式",
        body = "运营主体：星河示例教育服务中心（以应用市场上架主体及营业执照为准）。\n网站：https://portal.example/\n客服邮箱：service@portal.example\n您也可以在应用内「我的」页面通过预留入口与我们联系。",
    ),
)
