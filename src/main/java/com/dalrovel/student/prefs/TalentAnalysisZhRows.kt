/*
 * Holds the display strings for the talent analysis screen, with one translated row per phrase.
 * Each row gives the same text in five languages, in the fixed column order named in the object's
 * doc comment. Some entries carry numbered slots such as {0}, {1} and {2} for counts that are
 * filled in elsewhere. The object only holds data and does no lookup itself.
 */
package com.dalrovel.student.prefs

/** 特长分析 · 系统 UI 文案表（列顺序：zh, zh-TW, en, ja, ko）。 */
object TalentAnalysisZhRows {
    /**
     * Every array must keep exactly five entries in the column order zh, zh-TW, en, ja, ko,
     * because nothing here checks the column count or the language of each entry. Numbered slots
     * mark positions, not word order. For example, the coverage row uses {0} for talents, {1} for
     * certificates and {2} for linked certificates. Each translation may move these slots, but it
     * must keep all of the row's slots with the same numbers.
     */
    val rows: List<Array<String>> = listOf(
        arrayOf("特长分析", "特長分析", "Talent analysis", "特技分析", "특기 분석"),
        arrayOf("基础版免费；深度版需会员", "基礎版免費；深度版需會員", "Basic is free; deep analysis needs membership", "基本版は無料、詳細版は会員限定", "기본은 무료, 심층 분석은 회원 전용"),
        arrayOf("已收录 {0} 项特长 · {1} 份证书", "已收錄 {0} 項特長 · {1} 份證書", "{0} talents · {1} certificates", "特技 {0} 件・証書 {1} 件", "특기 {0}개 · 증서 {1}개"),
        arrayOf("分析失败", "分析失敗", "Analysis failed", "分析に失敗しました", "분석 실패"),
        arrayOf("档案概况", "檔案概況", "Profile overview", "プロフィール概要", "프로필 개요"),
        arrayOf("特长分布", "特長分佈", "Talents by category", "特技の分布", "특기 분포"),
        arrayOf("水平分布", "水平分佈", "Talents by level", "レベルの分布", "수준 분포"),
        arrayOf("学科竞赛", "學科競賽", "Academic contests", "学科コンテスト", "학과 경시"),
        arrayOf("社会实践", "社會實踐", "Social practice", "社会実践", "사회 실천"),
        arrayOf("兴趣级", "興趣級", "Hobby", "趣味レベル", "취미 수준"),
        arrayOf("校级", "校級", "School", "校内レベル", "학교급"),
        arrayOf("市级", "市級", "City", "市レベル", "시급"),
        arrayOf("省级", "省級", "Province", "省レベル", "성급"),
        arrayOf("国家级", "國家級", "National", "国家レベル", "국가급"),
        arrayOf("专业级", "專業級", "Professional", "プロレベル", "전문가급"),
        arrayOf("暂无数据", "暫無資料", "No data yet", "データがありません", "데이터 없음"),
        arrayOf("待补充", "待補充", "To fill in", "補足が必要", "보완 필요"),
        arrayOf("下一步建议", "下一步建議", "Next steps", "次のステップ", "다음 단계"),
        arrayOf("深度分析", "深度分析", "Deep analysis", "詳細分析", "심층 분석"),
        arrayOf(
            "深度分析需开通会员（包月及以上）",
            "深度分析需開通會員（包月及以上）",
            "Deep analysis requires a membership (monthly or above)",
            "詳細分析には会員（月額以上）が必要です",
            "심층 분석은 회원(월간 이상) 전용입니다"
        ),
        arrayOf("开通会员", "開通會員", "Get membership", "会員になる", "회원 가입"),
        arrayOf(
            "会员可查看材料清单、升学通道提示和训练节奏",
            "會員可查看材料清單、升學通道提示和訓練節奏",
            "Members see the material checklist, admission pathway tips and training rhythm",
            "会員は書類チェックリスト・進学ルートのヒント・練習ペースを確認できます",
            "회원은 서류 체크리스트, 진학 경로 안내, 훈련 리듬을 볼 수 있습니다"
        ),
        arrayOf("查看深度分析", "查看深度分析", "View deep analysis", "詳細分析を見る", "심층 분석 보기"),
        arrayOf("材料清单", "材料清單", "Material checklist", "書類チェックリスト", "서류 체크리스트"),
        arrayOf(
            "证书覆盖：{0} 项特长 · {1} 份证书 · {2} 份已关联特长",
            "證書覆蓋：{0} 項特長 · {1} 份證書 · {2} 份已關聯特長",
            "Coverage: {0} talents · {1} certificates · {2} linked to a talent",
            "証書カバー：特技 {0} 件・証書 {1} 件・特技に紐付け {2} 件",
            "증서 현황: 특기 {0}개 · 증서 {1}개 · 특기 연결 {2}개"
        ),
        arrayOf("升学通道提示", "升學通道提示", "Admission pathway tips", "進学ルートのヒント", "진학 경로 안내"),
        arrayOf("训练节奏", "訓練節奏", "Training rhythm", "練習ペース", "훈련 리듬"),
        arrayOf("去录入荣誉证书", "去錄入榮譽證書", "Add honor certificates", "表彰・受賞証書を登録", "수상 증서 등록하기")
    )
}
