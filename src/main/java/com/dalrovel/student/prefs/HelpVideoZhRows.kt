/*
 * Holds a fixed table of help-screen captions for how-to videos, with each caption given in five
 * languages. The table is one read-only list of 26 string arrays, and every array has exactly five
 * entries. The first three rows hold the section title, its subtitle and a note on clip length.
 * Most later rows come in pairs: a video title followed by a one-line description of what that
 * video shows. Three single rows stand apart from the pairs: a note about the videos' language, a
 * playback-failure message and a short seconds unit. Nothing is computed here; the object only
 * exposes the table through rows.
 */
package com.dalrovel.student.prefs

/**
 * Kotlin builds the list once, on first access to the object, and every caller then shares that
 * one instance. No row has a key, so a row can only be picked out by its position in the list or
 * by its text. Moving, inserting or removing a row therefore changes the position of every row
 * after it. Within each array the language order given by the comment below must hold, and every
 * array must keep exactly five entries. Pulling an entry from a shorter array at a fixed column
 * would throw an index error.
 */
object HelpVideoZhRows {
    // Each row: Simplified Chinese, Traditional Chinese, English, Japanese, Korean
    val rows: List<Array<String>> =
        listOf(
            arrayOf(
                "操作视频",
                "操作影片",
                "How-to videos",
                "操作動画",
                "사용 영상",
            ),
            arrayOf(
                "看视频学会首页、院校、学科、AI 与登录",
                "看影片學會首頁、院校、學科、AI 與登入",
                "Learn home, schools, majors, AI and sign-in by video",
                "動画でホーム・大学・学科・AI・ログインを学ぶ",
                "영상으로 홈, 대학, 학과, AI, 로그인 사용법 배우기",
            ),
            arrayOf(
                "跟着视频一步步操作，约半分钟到一分钟一条",
                "跟著影片一步步操作，每支約半分鐘到一分鐘",
                "Step-by-step videos, about 30–60 seconds each",
                "1本あたり約30\u301c60秒のステップ解説",
                "영상을 따라 단계별로 조작, 편당 약 30초~1분",
            ),
            arrayOf("认识首页", "認識首頁", "Home tour", "ホーム画面の紹介", "홈 화면 둘러보기"),
            arrayOf(
                "今日建议、常用功能宫格、升学路径与学段切换",
                "今日建議、常用功能宮格、升學路徑與學段切換",
                "Today tip, quick grid, journey and stage switch",
                "今日の提案・よく使う機能・進学パスと学段切替",
                "오늘의 제안·자주 쓰는 기능·진학 경로와 학단 전환",
            ),
            arrayOf("查大学院校", "查大學院校", "Find universities", "大学を探す", "대학 찾기"),
            arrayOf(
                "搜索学校、按层次筛选、查看院校详情",
                "搜尋學校、依層次篩選、查看院校詳情",
                "Search, filter by tier and view details",
                "検索・レベル別絞り込み・大学詳細",
                "학교 검색, 등급별 필터, 대학 상세 보기",
            ),
            arrayOf("查学科专业", "查學科專業", "Browse majors", "学科・専攻を見る", "학과·전공 찾기"),
            arrayOf(
                "按学历层次浏览门类、专业类和开设院校",
                "依學歷層次瀏覽門類、專業類與開設院校",
                "Browse disciplines, major groups and schools",
                "学歴別に分野・専攻群・開設大学を見る",
                "학력 단계별로 학문 분야, 전공 계열과 개설 대학 보기",
            ),
            arrayOf("问小愿助手", "問小願助手", "Ask the AI assistant", "AIアシスタントに聞く", "AI 도우미에게 묻기"),
            arrayOf(
                "推荐问题、输入提问、查看回答",
                "推薦問題、輸入提問、查看回答",
                "Suggested questions, asking and answers",
                "おすすめ質問・入力・回答の確認",
                "추천 질문, 질문 입력, 답변 보기",
            ),
            arrayOf("登录与我的", "登入與我的", "Sign-in and Me", "ログインとマイページ", "로그인과 내 정보"),
            arrayOf(
                "游客浏览、手机号登录、帮助与指引",
                "訪客瀏覽、手機號登入、說明與指引",
                "Guest mode, phone sign-in, help",
                "ゲスト閲覧・電話番号ログイン・ヘルプ",
                "게스트 둘러보기, 휴대폰 번호 로그인, 도움말과 안내",
            ),
            arrayOf(
                "视频内文字与配音为简体中文",
                "影片內文字與配音為簡體中文",
                "Video narration and captions are in Simplified Chinese",
                "動画の字幕と音声は簡体字中国語です",
                "영상 속 자막과 음성은 중국어 간체입니다",
            ),
            arrayOf(
                "视频无法播放",
                "影片無法播放",
                "Video can't be played",
                "動画を再生できません",
                "영상을 재생할 수 없습니다",
            ),
            arrayOf("秒", "秒", "s", "秒", "초"),
            arrayOf(
                "个人中心、报告入口、帮助与操作视频",
                "個人中心、報告入口、說明與操作影片",
                "Profile, reports, help and how-to videos",
                "マイページ・レポート・ヘルプと操作動画",
                "내 정보, 보고서 입구, 도움말과 사용 영상",
            ),
            arrayOf(
                "今日建议、小愿助手、快捷入口和升学路径",
                "今日建議、小願助手、快捷入口與升學路徑",
                "Today's tip, AI assistant, shortcuts and study paths",
                "今日のおすすめ・AIアシスタント・ショートカット・進学ルート",
                "오늘의 추천, AI 도우미, 바로가기와 진학 경로",
            ),
            arrayOf("生成高考志愿", "生成高考志願", "Create a gaokao plan", "ガオカオ志望プランを作成", "가오카오 지원 계획 만들기"),
            arrayOf(
                "填省份与分数、选科目，生成冲稳保报告",
                "填省份與分數、選科目，生成衝穩保報告",
                "Enter province, score and subjects to get a reach/match/safe report",
                "省・点数・科目を入力し、チャレンジ/適正/安全校レポートを作成",
                "성·점수·과목을 입력해 도전/적정/안정 보고서 생성",
            ),
            arrayOf(
                "中考志愿", "中考志願", "Zhongkao plan", "中考志望", "중카오 지원",
            ),
            arrayOf(
                "选择城市、填写成绩，查看中考冲稳保",
                "選擇城市、填寫成績，查看中考衝穩保",
                "Pick a city, enter scores and see zhongkao options",
                "都市を選び成績を入力して中考の候補校を見る",
                "도시 선택, 성적 입력 후 중카오 도전/적정/안정 보기",
            ),
            arrayOf("考研保研读博", "考研保研讀博", "Grad school planning", "大学院進学プラン", "대학원 진학 계획"),
            arrayOf(
                "填写本科背景与目标，生成升学规划报告",
                "填寫本科背景與目標，生成升學規劃報告",
                "Enter your background and goal to get a study plan report",
                "学部の経歴と目標を入力して進学計画レポートを作成",
                "학부 배경과 목표를 입력해 진학 계획 보고서 생성",
            ),
            arrayOf(
                "切换学段与年龄",
                "切換學段與年齡",
                "Change stage and age",
                "学段と年齢の切り替え",
                "학년 단계와 나이 변경",
            ),
            arrayOf(
                "设置学段和年龄，首页按学段展示不同内容",
                "設定學段與年齡，首頁依學段顯示不同內容",
                "Set stage and age; home adapts to your stage",
                "学段と年齢を設定すると、ホームが学段に合わせて変わります",
                "학년 단계와 나이를 설정하면 홈 화면이 단계에 맞게 바뀝니다",
            ),
        )
}
