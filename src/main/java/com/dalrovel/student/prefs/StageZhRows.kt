/*
 * Keeps the localized messages for a student stage and profile screen in one fixed table of rows,
 * each row one message and each of its five columns one language, with English at index 2. The
 * English column shows that the rows cover failure notices, field labels, stage names, talent
 * categories and linked-record captions. Six rows are templates containing the token {0}; the
 * table stores them as written and does no substitution, so the caller must insert the value after
 * picking a row and a column. The list is built once, when the object is first used.
 */
package com.dalrovel.student.prefs

/**
 * 阶段模块的多语言文案表。
 *
 * 每一行都是一个 {简体, 繁體, English, 日本語, 한국어} 串列。
 * 字面量中的非 ASCII 字符均以 \u 转义写出；{0} 为占位参数。
 */
object StageZhRows {
    /**
     * Thirty-eight five-column rows; the row marked Rn sits at list index n - 1. The templated
     * rows are R1, R27 and R30 through R33, and in each of them every column carries exactly one
     * {0}, so one argument serves all languages: R1 in English with 80 becomes "Profile 80%
     * complete", and R27 (index 26) with 3 becomes "Added (3)". All other rows hold no placeholder
     * and are shown as is. Adding, removing or reordering rows shifts every later index, and each
     * Array, though held in a read-only List, can still be written into, changing that text for
     * every reader.
     */
    val rows: List<Array<String>> = listOf(
    // R1  "档案完整度 {0}%"
    arrayOf("\u6863\u6848\u5B8C\u6574\u5EA6 {0}%", "\u6A94\u6848\u5B8C\u6574\u5EA6 {0}%",
        "Profile {0}% complete", "\u30D7\u30ED\u30D5\u30A3\u30FC\u30EB\u5B8C\u6210\u5EA6 {0}%",
        "\uD504\uB85C\uD544 \uC644\uC131\uB3C4 {0}%"),
    // R2  "添加失败"
    arrayOf("\u6DFB\u52A0\u5931\u8D25", "\u65B0\u589E\u5931\u6557", "Could not add",
        "\u8FFD\u52A0\u3067\u304D\u307E\u305B\u3093\u3067\u3057\u305F", "\uCD94\uAC00 \uC2E4\uD328"),
    // R3  "保存失败"
    arrayOf("\u4FDD\u5B58\u5931\u8D25", "\u5132\u5B58\u5931\u6557", "Could not save",
        "\u4FDD\u5B58\u3067\u304D\u307E\u305B\u3093\u3067\u3057\u305F", "\uC800\uC7A5 \uC2E4\uD328"),
    // R4  "删除失败"
    arrayOf("\u5220\u9664\u5931\u8D25", "\u522A\u9664\u5931\u6557", "Could not delete",
        "\u524A\u9664\u3067\u304D\u307E\u305B\u3093\u3067\u3057\u305F", "\uC0AD\uC81C \uC2E4\uD328"),
    // R5  "基本信息"
    arrayOf("\u57FA\u672C\u4FE1\u606F", "\u57FA\u672C\u8CC7\u8A0A", "Basic info", "\u57FA\u672C\u60C5\u5831",
        "\uAE30\uBCF8 \uC815\uBCF4"),
    // R6  "姓名/昵称"
    arrayOf("\u59D3\u540D/\u6635\u79F0", "\u59D3\u540D/\u66B1\u7A31", "Name / nickname",
        "\u6C0F\u540D\u30FB\u30CB\u30C3\u30AF\u30CD\u30FC\u30E0", "\uC774\uB984/\uB2C9\uB124\uC784"),
    // R7  "小学"
    arrayOf("\u5C0F\u5B66", "\u5C0F\u5B78", "Primary", "\u5C0F\u5B66\u6821", "\uCD08\uB4F1"),
    // R8  "小升初"
    arrayOf("\u5C0F\u5347\u521D", "\u5C0F\u5347\u521D", "Primary \u2192 middle",
        "\u4E2D\u5B66\u53D7\u9A13", "\uCD08\uB4F1\u2192\uC911\uB4F1"),
    // R9  "初中"
    arrayOf("\u521D\u4E2D", "\u521D\u4E2D", "Middle school", "\u4E2D\u5B66\u6821", "\uC911\uD559\uAD50"),
    // R10 "中考"
    arrayOf("\u4E2D\u8003", "\u4E2D\u8003", "Zhongkao", "\u4E2D\u8003", "\uC911\uCE74\uC624"),
    // R11 "高中"
    arrayOf("\u9AD8\u4E2D", "\u9AD8\u4E2D", "High school", "\u9AD8\u6821", "\uACE0\uB4F1\uD559\uAD50"),
    // R12 "高考"
    arrayOf("\u9AD8\u8003", "\u9AD8\u8003", "Gaokao", "\u9AD8\u8003", "\uC218\uB2A5(\uAC00\uC624\uCE74\uC624)"),
    // R13 "省份"
    arrayOf("\u7701\u4EFD", "\u7701\u4EFD", "Province", "\u7701", "\uC131"),
    // R14 "城市"
    arrayOf("\u57CE\u5E02", "\u57CE\u5E02", "City", "\u5E02", "\uB3C4\uC2DC"),
    // R15 "学校"
    arrayOf("\u5B66\u6821", "\u5B78\u6821", "School", "\u5B66\u6821", "\uD559\uAD50"),
    // R16 "本学段建议模块"
    arrayOf("\u672C\u5B66\u6BB5\u5EFA\u8BAE\u6A21\u5757", "\u672C\u5B78\u6BB5\u5EFA\u8B70\u6A21\u7D44",
        "Suggested for this stage", "\u3053\u306E\u6BB5\u968E\u306E\u304A\u3059\u3059\u3081",
        "\uBCF8 \uD559\uB2E8\uACC4 \uCD94\uCC9C \uBAA8\uB4C8"),
    // R17 "特长收集"
    arrayOf("\u7279\u957F\u6536\u96C6", "\u7279\u9577\u6536\u96C6", "Talents",
        "\u7279\u6280\u306E\u8A18\u9332", "\uD2B9\uAE30 \uC218\uC9D1"),
    // R18 "艺术"
    arrayOf("\u827A\u672F", "\u85DD\u8853", "Arts", "\u82B8\u8853", "\uC608\uC220"),
    // R19 "体育"
    arrayOf("\u4F53\u80B2", "\u9AD4\u80B2", "Sports", "\u30B9\u30DD\u30FC\u30C4", "\uCCB4\uC721"),
    // R20 "科技"
    arrayOf("\u79D1\u6280", "\u79D1\u6280", "Tech", "\u79D1\u5B66\u6280\u8853", "\uACFC\uD559\uAE30\uC220"),
    // R21 "竞赛"
    arrayOf("\u7ADE\u8D5B", "\u7AF6\u8CFD", "Competitions", "\u30B3\u30F3\u30C6\u30B9\u30C8", "\uB300\uD68C"),
    // R22 "语言"
    arrayOf("\u8BED\u8A00", "\u8A9E\u8A00", "Languages", "\u8A9E\u5B66", "\uC5B8\uC5B4"),
    // R23 "实践"
    arrayOf("\u5B9E\u8DF5", "\u5BE6\u8E10", "Activities", "\u8AB2\u5916\u6D3B\u52D5", "\uC2E4\uCC9C"),
    // R24 "点选快捷添加"
    arrayOf("\u70B9\u9009\u5FEB\u6377\u6DFB\u52A0", "\u9EDE\u9078\u5FEB\u6377\u65B0\u589E",
        "Tap to add", "\u30BF\u30C3\u30D7\u3067\u8FFD\u52A0", "\uD0ED\uD558\uC5EC \uCD94\uAC00"),
    // R25 "自定义特长名称"
    arrayOf("\u81EA\u5B9A\u4E49\u7279\u957F\u540D\u79F0", "\u81EA\u8A02\u7279\u9577\u540D\u7A31",
        "Custom talent name", "\u7279\u6280\u540D\u3092\u5165\u529B", "\uB9DE\uCDA4 \uD2B9\uAE30\uBA85"),
    // R26 "添加特长"
    arrayOf("\u6DFB\u52A0\u7279\u957F", "\u65B0\u589E\u7279\u9577", "Add talent",
        "\u7279\u6280\u3092\u8FFD\u52A0", "\uD2B9\uAE30 \uCD94\uAC00"),
    // R27 "已收集（{0}）"
    arrayOf("\u5DF2\u6536\u96C6\uFF08{0}\uFF09", "\u5DF2\u6536\u96C6\uFF08{0}\uFF09", "Added ({0})",
        "\u767B\u9332\u6E08\u307F\uFF08{0}\uFF09", "\uC218\uC9D1\uB428\uFF08{0}\uFF09"),
    // R28 "删除"
    arrayOf("\u5220\u9664", "\u522A\u9664", "Delete", "\u524A\u9664", "\uC0AD\uC81C"),
    // R29 "跨模块关联"
    arrayOf("\u8de8\u6a21\u5757\u5173\u8054", "\u8de8\u6a21\u7d44\u95dc\u806f",
        "Linked records", "\u95a2\u9023\u30c7\u30fc\u30bf", "\ubaa8\ub4c8 \uac04 \uc5f0\uacb0"),
    // R30 "兴趣记录：{0}"
    arrayOf("\u5174\u8da3\u8bb0\u5f55\uff1a{0}", "\u8208\u8da3\u8a18\u9304\uff1a{0}",
        "Interest record: {0}", "\u8208\u5473\u8a3a\u65ad\u8a18\u9332\uff1a{0}",
        "\uad00\uc2ec \uae30\ub85d\uff1a{0}"),
    // R31 "志愿表：{0}"
    arrayOf("\u5FD7\u613F\u8868\uff1a{0}", "\u5FD7\u9858\u8868\uff1a{0}", "Choice form: {0}",
        "\u5FD7\u671B\u6821\u30EA\u30B9\u30C8\uFF1A{0}", "\uC9C0\uC6D0\uC11C\uFF1A{0}"),
    // R32 "选科链：{0}"
    arrayOf("\u9009\u79D1\u94FE\uFF1A{0}", "\u9078\u79D1\u93C8\uFF1A{0}", "Subject plan: {0}",
        "\u79D1\u76EE\u9078\u629E\u30D7\u30E9\u30F3\uFF1A{0}", "\uC120\uD0DD\uACFC\uBAA9 \uC5F0\uACC4\uFF1A{0}"),
    // R33 "时间轴学段：{0}"
    arrayOf("\u65F6\u95F4\u8F74\u5B66\u6BB5\uFF1A{0}", "\u6642\u9593\u8EF8\u5B78\u6BB5\uFF1A{0}",
        "Timeline stage: {0}", "\u30BF\u30A4\u30E0\u30E9\u30A4\u30F3\u306E\u6BB5\u968E\uFF1A{0}",
        "\uD0C0\uC784\uB77C\uC778 \uD559\uB2E8\uFF1A{0}"),
    // R34 "尚未测评"
    arrayOf("\u5C1A\u672A\u6D4B\u8BC4", "\u5C1A\u672A\u6E2C\u8A55", "Not taken yet",
        "\u672A\u53D7\u9A13", "\uBBF8\uC751\uC2DC"),
    // R35 "尚未创建"
    arrayOf("\u5C1A\u672A\u521B\u5EFA", "\u5C1A\u672A\u5EFA\u7ACB", "Not created yet",
        "\u672A\u4F5C\u6210", "\uBBF8\uC0DD\uC131"),
    // R36 "下一步"
    arrayOf("\u4E0B\u4E00\u6B65", "\u4E0B\u4E00\u6B65", "Next steps", "\u6B21\u306E\u30B9\u30C6\u30C3\u30D7",
        "\uB2E4\uC74C"),
    // R37 "去做兴趣测评（可自动同步特长）"
    arrayOf("\u53BB\u505A\u5174\u8DA3\u6D4B\u8BC4\uFF08\u53EF\u81EA\u52A8\u540C\u6B65\u7279\u957F\uFF09",
        "\u53BB\u505A\u8208\u8da3\u6e2c\u8a55\uFF08\u53EF\u81EA\u52D5\u540C\u6B65\u7279\u9577\uFF09",
        "Take the interest test (syncs talents automatically)",
        "\u8208\u5473\u8a3a\u65ad\u3092\u53D7\u3051\u308B\uFF08\u7279\u6280\u3092\u81EA\u52D5\u540C\u671F\uFF09",
        "\uAD00\uC2EC \uC9C4\uB2E8\uD558\uAE30\uFF08\uD2B9\uAE30 \uC790\uB3D9 \uB3D9\uAE30\uD654\uFF09"),
    // R38 "档案与特长仅供规划参考，不承诺录取。"
    arrayOf("\u6863\u6848\u4E0E\u7279\u957F\u4EC5\u4F9B\u89C4\u5212\u53C2\u8003\uFF0C\u4E0D\u627F\u8BFA\u5F55\u53D6\u3002",
        "\u6A94\u6848\u8207\u7279\u9577\u50C5\u4F9B\u898F\u5283\u53C3\u8003\uFF0C\u4E0D\u627F\u8afe\u9304\u53D6\u3002",
        "Your profile and talents are for planning only and don't guarantee admission.",
        "\u30D7\u30ED\u30D5\u30A3\u30FC\u30EB\u3068\u7279\u6280\u306F\u8A08\u753B\u306E\u53C2\u8003\u3067\u3042\u308A\u3001\u5408\u683C\u3092\u4FDD\u8A3C\u3059\u308B\u3082\u306E\u3067\u306F\u3042\u308A\u307E\u305B\u3093\u3002",
        "\uD504\uB85C\uD544\u00B7\uD2B9\uAE30\uB294 \uACC4\uD68D \uCC38\uACE0\uC6A9\uC774\uBA70 \uD569\uACA9\uC744 \uBCF4\uC7A5\uD558\uC9C0 \uC54A\uC2B5\uB2C8\uB2E4."),
    )
}
