package com.dalrovel.student.prefs

/**
 * Localized labels for notification settings and notifications, one row per label.
 */
object NotifyZhRows {
    // zhCN, zhHant, en, ja, ko
    val rows: List<Array<String>> = listOf(
        arrayOf(
            "学习提醒", "學習提醒", "Study reminders", "学習リマインダー", "학습 알림",
        ),
        arrayOf(
            "每天定时提醒你推进学习计划，报告生成好也会通知你",
            "每天定時提醒你推進學習計畫，報告生成好也會通知你",
            "Daily nudges to keep your study plan moving, plus an alert when a report is ready",
            "毎日決まった時間に学習計画をお知らせし、レポート完成時にも通知します",
            "매일 정해진 시간에 학습 계획을 알려 드리고, 보고서가 완성되면 알림을 보냅니다",
        ),
        arrayOf(
            "每日学习提醒", "每日學習提醒", "Daily study reminder", "毎日の学習リマインダー", "매일 학습 알림",
        ),
        arrayOf("开启", "開啟", "On", "オン", "켜기"),
        arrayOf("不提醒", "不提醒", "Off", "オフ", "끄기"),
        arrayOf("提醒时间", "提醒時間", "Reminder time", "通知時刻", "알림 시간"),
        arrayOf(
            "报告进度通知", "報告進度通知", "Report progress alerts", "レポート進捗の通知", "보고서 진행 알림",
        ),
        arrayOf(
            "通知权限未开启，请到系统设置中允许智愿宝发送通知",
            "通知權限未開啟，請到系統設定中允許智願寶傳送通知",
            "Notifications are off. Allow Dalrovel to send notifications in system settings.",
            "通知がオフです。システム設定で智願宝の通知を許可してください。",
            "알림 권한이 꺼져 있습니다. 시스템 설정에서 지원바오 알림을 허용해 주세요.",
        ),
        arrayOf("去系统设置开启", "前往系統設定開啟", "Open system settings", "システム設定を開く", "시스템 설정 열기"),
        arrayOf("今日学习提醒", "今日學習提醒", "Today's study reminder", "今日の学習リマインダー", "오늘의 학습 알림"),
        arrayOf(
            "报告正在生成，点击查看进度",
            "報告正在生成，點擊查看進度",
            "Your report is being generated. Tap to see progress.",
            "レポート作成中です。タップして進捗を確認",
            "보고서를 생성하고 있습니다. 눌러서 진행 상황 보기",
        ),
        arrayOf(
            "继续兴趣测评，已答 {0}/{1} 题",
            "繼續興趣測評，已答 {0}/{1} 題",
            "Continue the interest test: {0}/{1} answered",
            "興味診断の続き：{0}/{1} 問回答済み",
            "흥미 평가 계속하기: {0}/{1}문항 완료",
        ),
        arrayOf(
            "完成兴趣测评，找到适合你的方向",
            "完成興趣測評，找到適合你的方向",
            "Take the interest test to find your direction",
            "興味診断で自分に合う方向を見つけよう",
            "흥미 평가를 마치고 나에게 맞는 방향을 찾아보세요",
        ),
        arrayOf(
            "查看你的报告，规划下一步",
            "查看你的報告，規劃下一步",
            "Review your report and plan the next step",
            "レポートを見て次の一歩を計画しよう",
            "보고서를 확인하고 다음 단계를 계획하세요",
        ),
        arrayOf(
            "打开智愿宝，继续你的升学规划",
            "打開智願寶，繼續你的升學規劃",
            "Open Dalrovel to continue your study plan",
            "智願宝を開いて進学プランを続けよう",
            "지원바오를 열고 진학 계획을 이어가세요",
        ),
        arrayOf(
            "报告已生成，点击查看", "報告已生成，點擊查看", "Report ready. Tap to view.",
            "レポートが完成しました。タップして確認", "보고서가 완성되었습니다. 눌러서 보기",
        ),
        arrayOf(
            "报告生成失败，点击重试", "報告生成失敗，點擊重試", "Report failed. Tap to retry.",
            "レポート作成に失敗しました。タップして再試行", "보고서 생성에 실패했습니다. 눌러서 다시 시도",
        ),
        arrayOf(
            "报告预计已生成，点击查看",
            "報告預計已生成，點擊查看",
            "Your report should be ready. Tap to view.",
            "レポートはそろそろ完成しています。タップして確認",
            "보고서가 완성되었을 거예요. 눌러서 보기",
        ),
        arrayOf(
            "报告生成中 {0}%", "報告生成中 {0}%", "Generating report {0}%",
            "レポート作成中 {0}%", "보고서 생성 중 {0}%",
        ),
        arrayOf("报告进度", "報告進度", "Report progress", "レポート進捗", "보고서 진행"),
        arrayOf(
            "报告生成进度与结果",
            "報告生成進度與結果",
            "Report generation progress and results",
            "レポート作成の進捗と結果",
            "보고서 생성 진행 상황과 결과",
        ),
        arrayOf(
            "每天固定时间的学习提醒",
            "每天固定時間的學習提醒",
            "Daily study reminder at a set time",
            "毎日決まった時間の学習リマインダー",
            "매일 정해진 시간의 학습 알림",
        ),
        arrayOf("规划报告", "規劃報告", "Plan report", "プランレポート", "계획 보고서"),
        arrayOf(
            "来自 Apple Watch", "來自 Apple Watch", "From Apple Watch", "Apple Watch から",
            "Apple Watch에서",
        ),
        arrayOf(
            "点击在 iPhone 上打开", "點擊在 iPhone 上開啟", "Tap to open on iPhone",
            "タップして iPhone で開く", "눌러서 iPhone에서 열기",
        ),
        arrayOf("来自手表", "來自手錶", "From your watch", "スマートウォッチから", "시계에서"),
        arrayOf(
            "点击在手机上打开", "點擊在手機上開啟", "Tap to open on your phone", "タップしてスマホで開く",
            "눌러서 휴대폰에서 열기",
        ),
    )
}
