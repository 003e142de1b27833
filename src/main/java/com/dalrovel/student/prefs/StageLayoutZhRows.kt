/*
 * Holds the localized labels for a stage-selection layout as one fixed table: a single object
 * whose rows list is built once, on first access to the object, and is then only read. Each row is
 * one label and each of its five columns is one language variant, with English at index 2, so text
 * is reached by a row index and a column index rather than by a key. The table has no behaviour of
 * its own; choosing the row and the column, and showing the string, is left to whoever reads rows.
 */
package com.dalrovel.student.prefs

/**
 * 阶段布局模块的多语言文案表。
 *
 * 每一行都是一个 {简体, 繁體, English, 日本語, 한국어} 串列。
 * 字面量中的非 ASCII 字符均以 \u 转义写出。
 */
object StageLayoutZhRows {
    /**
     * Thirty rows, each an array of exactly five strings; the row marked Rn in the comments sits
     * at list index n - 1, so R10 is index 9 and its column 2 reads "Grade 1". Because lookups are
     * positional, inserting, deleting or reordering a row moves every later label, and a column
     * index above 4 throws ArrayIndexOutOfBoundsException. English text is not a unique key: R18
     * and R19 both start with "Grade 9". The List is read-only, but each Array is mutable and
     * shared, so assigning into one changes that label for every reader.
     */
    val rows: List<Array<String>> = listOf(
    // R1  "更多"
    arrayOf("\u66F4\u591A", "\u66F4\u591A", "More", "\u3082\u3063\u3068\u898B\u308B",
        "\uB354\uBCF4\uAE30"),
    // R2  "全部功能"
    arrayOf("\u5168\u90E8\u529F\u80FD", "\u5168\u90E8\u529F\u80FD", "All features",
        "\u3059\u3079\u3066\u306E\u6A5F\u80FD", "\uC804\uCCB4 \uAE30\uB2A5"),
    // R3  "中考·初升高"
    arrayOf("\u4E2D\u8003\u00B7\u521D\u5347\u9AD8", "\u4E2D\u8003\u00B7\u521D\u5347\u9AD8",
        "Zhongkao & high school", "\u4E2D\u8003\u30FB\u9AD8\u6821\u9032\u5B66",
        "\uC911\uCE74\uC624\u00B7\uACE0\uAD50 \uC9C4\uD559"),
    // R4  "中考志愿"
    arrayOf("\u4E2D\u8003\u5FD7\u613F", "\u4E2D\u8003\u5FD7\u9858", "Zhongkao applications",
        "\u4E2D\u8003\u51FA\u9858", "\uC911\uCE74\uC624 \uC9C0\uC6D0"),
    // R5  "高中学校"
    arrayOf("\u9AD8\u4E2D\u5B66\u6821", "\u9AD8\u4E2D\u5B78\u6821", "High schools",
        "\u9AD8\u6821", "\uACE0\uB4F1\uD559\uAD50"),
    // R6  "查看其他学段"
    arrayOf("\u67E5\u770B\u5176\u4ED6\u5B66\u6BB5", "\u67E5\u770B\u5176\u4ED6\u5B78\u6BB5",
        "Other stages", "\u4ED6\u306E\u5B66\u6BB5\u3092\u898B\u308B",
        "\uB2E4\uB978 \uD559\uB144 \uB2E8\uACC4 \uBCF4\uAE30"),
    // R7  "小班"
    arrayOf("\u5C0F\u73ED", "\u5C0F\u73ED", "Nursery (K1)", "\u5E74\u5C11",
        "\uC720\uCE58\uC6D0 \uC18C\uBC18"),
    // R8  "中班"
    arrayOf("\u4E2D\u73ED", "\u4E2D\u73ED", "Pre-K (K2)", "\u5E74\u4E2D",
        "\uC720\uCE58\uC6D0 \uC911\uBC18"),
    // R9  "大班"
    arrayOf("\u5927\u73ED", "\u5927\u73ED", "Kindergarten (K3)", "\u5E74\u9577",
        "\uC720\uCE58\uC6D0 \uB300\uBC18"),
    // R10 "一年级"
    arrayOf("\u4E00\u5E74\u7EA7", "\u4E00\u5E74\u7D1A", "Grade 1", "\u5C0F\u5B661\u5E74",
        "\uCD08\uB4F1 1\uD559\uB144"),
    // R11 "二年级"
    arrayOf("\u4E8C\u5E74\u7EA7", "\u4E8C\u5E74\u7D1A", "Grade 2", "\u5C0F\u5B662\u5E74",
        "\uCD08\uB4F1 2\uD559\uB144"),
    // R12 "三年级"
    arrayOf("\u4E09\u5E74\u7EA7", "\u4E09\u5E74\u7D1A", "Grade 3", "\u5C0F\u5B663\u5E74",
        "\uCD08\uB4F1 3\uD559\uB144"),
    // R13 "四年级"
    arrayOf("\u56DB\u5E74\u7EA7", "\u56DB\u5E74\u7D1A", "Grade 4", "\u5C0F\u5B664\u5E74",
        "\uCD08\uB4F1 4\uD559\uB144"),
    // R14 "五年级"
    arrayOf("\u4E94\u5E74\u7EA7", "\u4E94\u5E74\u7D1A", "Grade 5", "\u5C0F\u5B665\u5E74",
        "\uCD08\uB4F1 5\uD559\uB144"),
    // R15 "六年级"
    arrayOf("\u516D\u5E74\u7EA7", "\u516D\u5E74\u7D1A", "Grade 6", "\u5C0F\u5B666\u5E74",
        "\uCD08\uB4F1 6\uD559\uB144"),
    // R16 "初一"
    arrayOf("\u521D\u4E00", "\u521D\u4E00", "Grade 7", "\u4E2D\u5B661\u5E74",
        "\uC911\uD559 1\uD559\uB144"),
    // R17 "初二"
    arrayOf("\u521D\u4E8C", "\u521D\u4E8C", "Grade 8", "\u4E2D\u5B662\u5E74",
        "\uC911\uD559 2\uD559\uB144"),
    // R18 "初三"
    arrayOf("\u521D\u4E09", "\u521D\u4E09", "Grade 9", "\u4E2D\u5B663\u5E74",
        "\uC911\uD559 3\uD559\uB144"),
    // R19 "初四"
    arrayOf("\u521D\u56DB", "\u521D\u56DB", "Grade 9 (4-year track)",
        "\u4E2D\u5B664\u5E74\uFF08\u4E94\u56DB\u5236\uFF09",
        "\uC911\uD559 4\uD559\uB144(5\u00B74\uC81C)"),
    // R20 "高一"
    arrayOf("\u9AD8\u4E00", "\u9AD8\u4E00", "Grade 10", "\u9AD8\u68211\u5E74",
        "\uACE0\uB4F1 1\uD559\uB144"),
    // R21 "高二"
    arrayOf("\u9AD8\u4E8C", "\u9AD8\u4E8C", "Grade 11", "\u9AD8\u68212\u5E74",
        "\uACE0\uB4F1 2\uD559\uB144"),
    // R22 "高三"
    arrayOf("\u9AD8\u4E09", "\u9AD8\u4E09", "Grade 12", "\u9AD8\u68213\u5E74",
        "\uACE0\uB4F1 3\uD559\uB144"),
    // R23 "复读"
    arrayOf("\u590D\u8BFB", "\u5FA9\u8B80", "Gap year (retake)", "\u6D6A\u4EBA\uFF08\u518D\u53D7\u9A13\uFF09",
        "\uC7AC\uC218"),
    // R24 "大一"
    arrayOf("\u5927\u4E00", "\u5927\u4E00", "Freshman", "\u5927\u5B661\u5E74",
        "\uB300\uD559 1\uD559\uB144"),
    // R25 "大二"
    arrayOf("\u5927\u4E8C", "\u5927\u4E8C", "Sophomore", "\u5927\u5B662\u5E74",
        "\uB300\uD559 2\uD559\uB144"),
    // R26 "大三"
    arrayOf("\u5927\u4E09", "\u5927\u4E09", "Junior", "\u5927\u5B663\u5E74",
        "\uB300\uD559 3\uD559\uB144"),
    // R27 "大四"
    arrayOf("\u5927\u56DB", "\u5927\u56DB", "Senior", "\u5927\u5B664\u5E74",
        "\uB300\uD559 4\uD559\uB144"),
    // R28 "研究生"
    arrayOf("\u7814\u7A76\u751F", "\u7814\u7A76\u751F", "Graduate student", "\u5927\u5B66\u9662\u751F",
        "\uB300\uD559\uC6D0\uC0DD"),
    // R29 "只看当前学段"
    arrayOf("\u53EA\u770B\u5F53\u524D\u5B66\u6BB5", "\u53EA\u770B\u7576\u524D\u5B78\u6BB5",
        "Current stage only", "\u73FE\u5728\u306E\u5B66\u6BB5\u306E\u307F", "\uD604\uC7AC \uB2E8\uACC4\uB9CC \uBCF4\uAE30"),
    // R30 "幼儿园到读研，全学段入口"
    arrayOf("\u5E7C\u513F\u56ED\u5230\u8BFB\u7814\uFF0C\u5168\u5B66\u6BB5\u5165\u53E3",
        "\u5E7C\u5152\u5712\u5230\u8B80\u7814\uFF0C\u5168\u5B78\u6BB5\u5165\u53E3",
        "All stages, from kindergarten to grad school",
        "\u5e7c\u7a1a\u5712\u304b\u3089\u5927\u5b66\u9662\u307e\u3067\u5168\u5b66\u6bb5",
        "\uC720\uCE58\uC6D0\uBD80\uD130 \uB300\uD559\uC6D0\uAE4C\uC9C0 \uC804 \uB2E8\uACC4"),
    )
}
