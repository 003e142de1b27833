/*
 * Supplies the fixed display text for a daily check-in feature as one list of five-language rows,
 * built once when the object is first accessed. The rows cover status messages, point and streak
 * counters, a reward rule summary, login and check-in prompts, a month header with previous and
 * next controls, weekday labels and a failure message. The object only stores text: it neither
 * selects a language nor fills placeholders, so a reader must pick a column and substitute the
 * brace-numbered values itself. The reward amounts in the rule row are literal text and are not
 * derived from any value here.
 */
package com.dalrovel.student.prefs

// Each row: simplified Chinese, traditional Chinese, English, Japanese, Korean.
object DailyCheckinZhRows {
    /**
     * Rows carry no keys, so a row can be found only by its index or its text, and inserting,
     * removing or reordering a row shifts every later index. Every array holds exactly five
     * entries in the column order above, and each placeholder appears in all five columns of its
     * row. The month row shows why substitution must go by index, not by position: with {0} as the
     * year and {1} as the month, the English column prints month/year while the others print the
     * year first. The seven weekday rows run from Sunday to Saturday.
     */
    val rows: List<Array<String>> =
        listOf(
                arrayOf("今日打卡成功", "今日打卡成功", "Checked in today", "本日のチェックイン完了", "오늘 출석 완료"),
                arrayOf("今日已打卡", "今日已打卡", "Already checked in today", "本日はチェックイン済み", "오늘 이미 출석했어요"),
                arrayOf("+{0} 积分", "+{0} 積分", "+{0} points", "+{0} ポイント", "+{0} 포인트"),
                arrayOf("连续打卡 {0} 天", "連續打卡 {0} 天", "{0}-day streak", "{0} 日連続", "{0}일 연속 출석"),
                arrayOf("累计积分 {0}", "累計積分 {0}", "Total points {0}", "累計ポイント {0}", "누적 포인트 {0}"),
                arrayOf(
                    "每天 +5，连续 7 天再 +15，连续 30 天再 +50",
                    "每天 +5，連續 7 天再 +15，連續 30 天再 +50",
                    "+5 per day, +15 more at a 7-day streak, +50 more at 30 days",
                    "毎日 +5、7 日連続でさらに +15、30 日連続でさらに +50",
                    "매일 +5, 7일 연속 시 +15, 30일 연속 시 +50 추가",
                ),
                arrayOf("问 AI 助手", "問 AI 助手", "Ask the AI assistant", "AI アシスタントに聞く", "AI 도우미에게 묻기"),
                arrayOf("每日打卡", "每日打卡", "Daily check-in", "毎日チェックイン", "매일 출석"),
                arrayOf(
                    "登录后每天打卡攒积分",
                    "登入後每天打卡攢積分",
                    "Log in to check in daily and earn points",
                    "ログインして毎日チェックインでポイントを貯めよう",
                    "로그인하고 매일 출석해 포인트를 모으세요",
                ),
                arrayOf(
                    "今天还没打卡，去亲手点亮一天",
                    "今天還沒打卡，去親手點亮一天",
                    "Not checked in yet. Light up today yourself",
                    "まだチェックインしていません。自分の手で今日を灯そう",
                    "아직 출석 전이에요. 직접 오늘을 밝혀 보세요",
                ),
                arrayOf("查看", "查看", "View", "見る", "보기"),
                arrayOf("去打卡", "去打卡", "Check in", "チェックインへ", "출석하기"),
                arrayOf(
                    "亲手打卡，攒下每一天的坚持",
                    "親手打卡，攢下每一天的堅持",
                    "Check in by hand and save up every day of effort",
                    "自分の手でチェックインして、毎日の頑張りを積み重ねよう",
                    "직접 출석하며 매일의 꾸준함을 모아 보세요",
                ),
                arrayOf("连续天数", "連續天數", "Streak", "連続日数", "연속 일수"),
                arrayOf("累计积分", "累計積分", "Points", "累計ポイント", "누적 포인트"),
                arrayOf("打卡天数", "打卡天數", "Days", "チェックイン日数", "출석 일수"),
                arrayOf("{0} 年 {1} 月", "{0} 年 {1} 月", "{1}/{0}", "{0} 年 {1} 月", "{0}년 {1}월"),
                arrayOf("上个月", "上個月", "Previous month", "前月", "지난달"),
                arrayOf("下个月", "下個月", "Next month", "翌月", "다음 달"),
                arrayOf("日", "日", "Sun", "日", "일"),
                arrayOf("一", "一", "Mon", "月", "월"),
                arrayOf("二", "二", "Tue", "火", "화"),
                arrayOf("三", "三", "Wed", "水", "수"),
                arrayOf("四", "四", "Thu", "木", "목"),
                arrayOf("五", "五", "Fri", "金", "금"),
                arrayOf("六", "六", "Sat", "土", "토"),
                arrayOf("打卡", "打卡", "Check in", "チェック", "출석"),
                arrayOf("按下打卡", "按下打卡", "Press to check in", "押してチェックイン", "눌러서 출석"),
                arrayOf("已打卡", "已打卡", "Done", "済み", "출석 완료"),
                arrayOf(
                    "打卡失败，请稍后再试",
                    "打卡失敗，請稍後再試",
                    "Check-in failed. Please try again later",
                    "チェックインに失敗しました。後でもう一度お試しください",
                    "출석에 실패했어요. 잠시 후 다시 시도해 주세요",
                ),
                arrayOf("离 7 天奖励还差 {0} 天", "離 7 天獎勵還差 {0} 天", "{0} more days to the 7-day reward", "7 日ボーナスまであと {0} 日", "7일 보상까지 {0}일 남았어요"),
                arrayOf("连续 {0} 天，奖励已到手", "連續 {0} 天，獎勵已到手", "{0} days in a row, reward earned", "{0} 日連続、ボーナス獲得", "{0}일 연속, 보상 획득"),
                arrayOf("今日寄语", "今日寄語", "Today's note", "今日のひとこと", "오늘의 한마디"),
                arrayOf("打卡规则", "打卡規則", "Rules", "ルール", "출석 규칙"),
            )
}
