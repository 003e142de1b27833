/*
 * Holds the résumé screens' display text as one fixed table built in code, with no lookup logic of
 * its own. Rows carry no key, so a row is reached only by its position in the list, and a string
 * within it only by its column. Some strings carry numbered placeholders such as {0} and {1} that
 * the table never fills in. The same numbers appear in every language's version of a row, even
 * where the word order differs: for example, "Updated {0}" beside "{0} 更新".
 */
package com.dalrovel.student.prefs

/**
 * Résumé UI strings. Each row holds simplified Chinese, traditional Chinese, English, Japanese and Korean, in that order.
 */
object ResumeZhRows {
    /**
     * Being a property of an object, the list is built once, when ResumeZhRows is first used, and
     * is shared after that. Adding, removing or reordering a row moves every row after it to a new
     * index, so anything that reads rows by number must change with it. Each row keeps five
     * entries in the order the class comment gives, so the same column picks the same language in
     * every row. For example, rows[7][2] is "{0} talents · {1} awards", with {0} as the talent
     * count and {1} as the award count, and rows[7][0] is the simplified Chinese form with the
     * same two slots.
     */
    val rows: List<Array<String>> = listOf(
        arrayOf(
            "特长生简历", "特長生履歷", "Talent résumé", "特技生レジュメ", "특기생 이력서",
        ),
        arrayOf(
            "生成特长生简历", "產生特長生履歷", "Create talent résumé", "特技生レジュメを作成", "특기생 이력서 만들기",
        ),
        arrayOf(
            "用特长档案一键生成，7 套模板，可导出 PDF / Word",
            "用特長檔案一鍵產生，7 套範本，可匯出 PDF / Word",
            "One tap from your talent profile, 7 templates, PDF / Word export",
            "特技プロフィールからワンタップ作成、7 種のテンプレート、PDF / Word 出力",
            "특기 프로필로 한 번에 생성, 템플릿 7종, PDF / Word 내보내기",
        ),
        arrayOf(
            "用特长档案生成升学简历", "用特長檔案產生升學履歷", "Build an admissions résumé from your talent profile",
            "特技プロフィールから進学用レジュメを作成", "특기 프로필로 진학 이력서 만들기",
        ),
        arrayOf(
            "下载说明", "下載說明", "Download rules", "ダウンロードについて", "다운로드 안내",
        ),
        arrayOf(
            "从特长档案生成新简历", "從特長檔案產生新履歷", "New résumé from talent profile",
            "特技プロフィールから新規作成", "특기 프로필로 새 이력서 만들기",
        ),
        arrayOf(
            "还没有简历，先从特长档案生成一份，再补充获奖和经历",
            "還沒有履歷，先從特長檔案產生一份，再補充獲獎和經歷",
            "No résumé yet. Create one from your talent profile, then add awards and experience.",
            "まだレジュメがありません。特技プロフィールから作成し、受賞歴や経験を追加しましょう",
            "아직 이력서가 없습니다. 특기 프로필로 먼저 만든 뒤 수상과 경력을 추가하세요",
        ),
        arrayOf(
            "特长 {0} 项 · 获奖 {1} 项",
            "特長 {0} 項 · 獲獎 {1} 項",
            "{0} talents · {1} awards",
            "特技 {0} 件・受賞 {1} 件",
            "특기 {0}개 · 수상 {1}개",
        ),
        arrayOf(
            "更新于 {0}", "更新於 {0}", "Updated {0}", "{0} 更新", "{0} 업데이트",
        ),
        arrayOf(
            "删除简历", "刪除履歷", "Delete résumé", "レジュメを削除", "이력서 삭제",
        ),
        arrayOf(
            "删除后无法恢复，确定删除「{0}」吗？",
            "刪除後無法復原，確定刪除「{0}」嗎？",
            "This can't be undone. Delete “{0}”?",
            "削除すると元に戻せません。「{0}」を削除しますか？",
            "삭제하면 복구할 수 없습니다. 「{0}」을(를) 삭제할까요?",
        ),
        arrayOf(
            "编辑简历", "編輯履歷", "Edit résumé", "レジュメを編集", "이력서 편집",
        ),
        arrayOf(
            "历史版本", "歷史版本", "Version history", "履歴バージョン", "이전 버전",
        ),
        arrayOf(
            "简历标题", "履歷標題", "Résumé title", "レジュメのタイトル", "이력서 제목",
        ),
        arrayOf(
            "例如 2012-05", "例如 2012-05", "e.g. 2012-05", "例：2012-05", "예: 2012-05",
        ),
        arrayOf(
            "姓名", "姓名", "Name", "氏名", "이름",
        ),
        arrayOf(
            "性别", "性別", "Gender", "性別", "성별",
        ),
        arrayOf(
            "出生年月", "出生年月", "Birth (year-month)", "生年月", "출생 연월",
        ),
        arrayOf(
            "年级", "年級", "Grade", "学年", "학년",
        ),
        arrayOf(
            "联系电话", "聯絡電話", "Phone", "連絡先電話", "연락처",
        ),
        arrayOf(
            "目标学校", "目標學校", "Target school", "志望校", "목표 학교",
        ),
        arrayOf(
            "目标专业或方向", "目標專業或方向", "Target major or field", "志望専攻・分野", "목표 전공 또는 분야",
        ),
        arrayOf(
            "自我介绍与核心亮点", "自我介紹與核心亮點", "Introduction & highlights", "自己紹介とアピールポイント", "자기소개와 핵심 강점",
        ),
        arrayOf(
            "自我介绍", "自我介紹", "Introduction", "自己紹介", "자기소개",
        ),
        arrayOf(
            "核心亮点", "核心亮點", "Highlights", "アピールポイント", "핵심 강점",
        ),
        arrayOf(
            "亮点 {0}", "亮點 {0}", "Highlight {0}", "アピール {0}", "강점 {0}",
        ),
        arrayOf(
            "添加亮点", "新增亮點", "Add highlight", "アピールを追加", "강점 추가",
        ),
        arrayOf(
            "特长", "特長", "Talents", "特技", "특기",
        ),
        arrayOf(
            "特长名称", "特長名稱", "Talent", "特技名", "특기명",
        ),
        arrayOf(
            "类别", "類別", "Category", "分類", "분류",
        ),
        arrayOf(
            "等级或段位", "等級或段位", "Level or rank", "級・段位", "등급 또는 단",
        ),
        arrayOf(
            "学习年限", "學習年限", "Years of study", "習得年数", "학습 기간(년)",
        ),
        arrayOf(
            "证书", "證書", "Certificate", "証書", "증서",
        ),
        arrayOf(
            "说明", "說明", "Details", "説明", "설명",
        ),
        arrayOf(
            "获奖", "獲獎", "Awards", "受賞歴", "수상",
        ),
        arrayOf(
            "添加获奖", "新增獲獎", "Add award", "受賞歴を追加", "수상 추가",
        ),
        arrayOf(
            "获奖时间", "獲獎時間", "Date", "受賞時期", "수상 시기",
        ),
        arrayOf(
            "奖项名称", "獎項名稱", "Award", "賞の名称", "수상명",
        ),
        arrayOf(
            "级别", "級別", "Level", "レベル", "등급",
        ),
        arrayOf(
            "颁发单位", "頒發單位", "Awarded by", "授与機関", "수여 기관",
        ),
        arrayOf(
            "活动与经历", "活動與經歷", "Activities & experience", "活動・経験", "활동 및 경력",
        ),
        arrayOf(
            "添加经历", "新增經歷", "Add experience", "経験を追加", "경력 추가",
        ),
        arrayOf(
            "时间段", "時間段", "Period", "期間", "기간",
        ),
        arrayOf(
            "活动或项目", "活動或專案", "Activity or project", "活動・プロジェクト", "활동 또는 프로젝트",
        ),
        arrayOf(
            "担任角色", "擔任角色", "Role", "役割", "역할",
        ),
        arrayOf(
            "学业情况", "學業情況", "Academics", "学業", "학업",
        ),
        arrayOf(
            "成绩", "成績", "Score", "成績", "성적",
        ),
        arrayOf(
            "排名", "排名", "Ranking", "順位", "순위",
        ),
        arrayOf(
            "优势学科", "優勢學科", "Strong subjects", "得意科目", "강점 과목",
        ),
        arrayOf(
            "暂无，点下方按钮添加", "暫無，點下方按鈕新增", "None yet. Tap the button below to add.",
            "まだありません。下のボタンで追加", "아직 없습니다. 아래 버튼으로 추가하세요",
        ),
        arrayOf(
            "请只填写真实信息，奖项和等级要与证书一致",
            "請只填寫真實資訊，獎項和等級要與證書一致",
            "Enter only true information. Awards and levels must match your certificates.",
            "事実のみを記入し、受賞や級は証書と一致させてください",
            "사실만 입력하고 수상·등급은 증서와 일치해야 합니다",
        ),
        arrayOf(
            "保存并选择模板", "儲存並選擇範本", "Save and choose template", "保存してテンプレートを選ぶ", "저장하고 템플릿 선택",
        ),
        arrayOf(
            "有未保存的修改", "有未儲存的修改", "Unsaved changes", "未保存の変更があります", "저장하지 않은 변경 사항",
        ),
        arrayOf(
            "离开前要保存吗？", "離開前要儲存嗎？", "Save before leaving?", "移動する前に保存しますか？", "나가기 전에 저장할까요?",
        ),
        arrayOf(
            "不保存", "不儲存", "Don't save", "保存しない", "저장 안 함",
        ),
        arrayOf(
            "恢复后，当前未保存的修改会丢失",
            "復原後，目前未儲存的修改會遺失",
            "Restoring discards unsaved changes",
            "復元すると未保存の変更は失われます",
            "복원하면 저장하지 않은 변경 사항이 사라집니다",
        ),
        arrayOf(
            "暂无历史版本", "暫無歷史版本", "No versions yet", "履歴はまだありません", "이전 버전이 없습니다",
        ),
        arrayOf(
            "已恢复到所选版本", "已復原至所選版本", "Restored to selected version",
            "選択したバージョンに戻しました", "선택한 버전으로 복원했습니다",
        ),
        arrayOf(
            "恢复", "復原", "Restore", "復元", "복원",
        ),
        arrayOf(
            "关闭", "關閉", "Close", "閉じる", "닫기",
        ),
        arrayOf(
            "创建", "建立", "Created", "作成", "생성",
        ),
        arrayOf(
            "恢复历史版本", "復原歷史版本", "Restored a version", "過去のバージョンを復元", "이전 버전 복원",
        ),
        arrayOf(
            "AI 润色", "AI 潤飾", "AI polish", "AI で添削", "AI 다듬기",
        ),
        arrayOf(
            "AI 润色建议", "AI 潤飾建議", "AI suggestions", "AI の添削案", "AI 다듬기 제안",
        ),
        arrayOf(
            "今日已用 {0} / {1} 次", "今日已用 {0} / {1} 次", "Used today: {0} / {1}",
            "本日 {0} / {1} 回使用", "오늘 {0} / {1}회 사용",
        ),
        arrayOf(
            "已填入建议，请核对后保存", "已填入建議，請核對後儲存", "Suggestions filled in. Check them, then save.",
            "提案を反映しました。確認してから保存してください", "제안을 채웠습니다. 확인 후 저장하세요",
        ),
        arrayOf(
            "采用建议", "採用建議", "Use suggestions", "提案を使う", "제안 적용",
        ),
        arrayOf(
            "AI 建议仅供参考，请核对后再保存；不要加入不属实的内容。",
            "AI 建議僅供參考，請核對後再儲存；不要加入不實的內容。",
            "AI suggestions are for reference only. Check before saving and don't add anything untrue.",
            "AI の提案は参考用です。確認してから保存し、事実でない内容は加えないでください。",
            "AI 제안은 참고용입니다. 확인 후 저장하고 사실이 아닌 내용은 넣지 마세요.",
        ),
        arrayOf(
            "AI 润色暂时不可用，请稍后再试", "AI 潤飾暫時無法使用，請稍後再試", "AI polish is unavailable right now. Try again later.",
            "AI 添削は現在利用できません。しばらくしてからお試しください",
            "AI 다듬기를 지금 사용할 수 없습니다. 잠시 후 다시 시도하세요",
        ),
        arrayOf(
            "AI 润色暂不可用", "AI 潤飾暫不可用", "AI polish is unavailable", "AI 添削は利用できません",
            "AI 다듬기를 사용할 수 없습니다",
        ),
        arrayOf(
            "选择模板", "選擇範本", "Choose template", "テンプレートを選ぶ", "템플릿 선택",
        ),
        arrayOf(
            "专业版", "專業版", "Pro", "プロ", "프로",
        ),
        arrayOf(
            "简历预览", "履歷預覽", "Résumé preview", "レジュメのプレビュー", "이력서 미리보기",
        ),
        arrayOf(
            "正在生成预览…", "正在產生預覽…", "Generating preview…", "プレビューを作成中…", "미리보기 생성 중…",
        ),
        arrayOf(
            "预览图带水印，下载的正式文件不带水印",
            "預覽圖帶浮水印，下載的正式檔案不帶浮水印",
            "Preview is watermarked; the downloaded file isn't",
            "プレビューには透かしが入りますが、ダウンロードしたファイルには入りません",
            "미리보기에는 워터마크가 있으며, 다운로드한 파일에는 없습니다",
        ),
        arrayOf(
            "上一页", "上一頁", "Previous", "前へ", "이전",
        ),
        arrayOf(
            "下一页", "下一頁", "Next", "次へ", "다음",
        ),
        arrayOf(
            "经典蓝", "經典藍", "Classic Blue", "クラシックブルー", "클래식 블루",
        ),
        arrayOf(
            "顶部色带，信息清楚，适合各类特长",
            "頂部色帶，資訊清楚，適合各類特長",
            "Top color band, clear layout, fits any talent",
            "上部カラーバンド、見やすく、どの特技にも",
            "상단 컬러 밴드, 깔끔한 정보, 모든 특기에 적합",
        ),
        arrayOf(
            "简约线条", "簡約線條", "Simple Lines", "シンプルライン", "심플 라인",
        ),
        arrayOf(
            "黑白线条，打印效果好", "黑白線條，列印效果好", "Black-and-white lines, prints well", "白黒の線で印刷向き",
            "흑백 라인, 인쇄에 적합",
        ),
        arrayOf(
            "校园清新", "校園清新", "Campus Fresh", "キャンパスフレッシュ", "캠퍼스 프레시",
        ),
        arrayOf(
            "居中抬头，绿色点缀", "置中抬頭，綠色點綴", "Centered header, green accents", "中央ヘッダー、緑のアクセント",
            "가운데 헤더, 초록 포인트",
        ),
        arrayOf(
            "名校精英", "名校菁英", "Elite", "エリート", "엘리트",
        ),
        arrayOf(
            "左侧栏 + 核心亮点，适合综评、强基", "左側欄 + 核心亮點，適合綜評、強基", "Left sidebar + highlights, for comprehensive evaluation and Strong Foundation programs",
            "左サイドバー＋アピール、総合評価・強基計画向け", "왼쪽 사이드바 + 핵심 강점, 종합평가·강기계획에 적합",
        ),
        arrayOf(
            "艺术雅韵", "藝術雅韻", "Arts Elegance", "アートエレガンス", "아트 엘레강스",
        ),
        arrayOf(
            "酒红侧栏，突出考级与演出", "酒紅側欄，突出考級與演出", "Burgundy sidebar, highlights grade exams and performances",
            "ワインレッドのサイドバー、検定と公演を強調", "와인색 사이드바, 급수 시험과 공연 강조",
        ),
        arrayOf(
            "体育活力", "體育活力", "Sports Energy", "スポーツエナジー", "스포츠 에너지",
        ),
        arrayOf(
            "橙色色带，突出等级与成绩", "橙色色帶，突出等級與成績", "Orange band, highlights levels and results",
            "オレンジのバンド、級と成績を強調", "주황색 밴드, 등급과 성적 강조",
        ),
        arrayOf(
            "科创未来", "科創未來", "Tech Future", "テックフューチャー", "테크 퓨처",
        ),
        arrayOf(
            "深色抬头，突出项目与竞赛", "深色抬頭，突出專案與競賽", "Dark header, highlights projects and competitions",
            "ダークヘッダー、プロジェクトと競技会を強調", "어두운 헤더, 프로젝트와 대회 강조",
        ),
        arrayOf(
            "下载", "下載", "Download", "ダウンロード", "다운로드",
        ),
        arrayOf(
            "下载 PDF", "下載 PDF", "Download PDF", "PDF をダウンロード", "PDF 다운로드",
        ),
        arrayOf(
            "下载 Word", "下載 Word", "Download Word", "Word をダウンロード", "Word 다운로드",
        ),
        arrayOf(
            "正在生成…", "正在產生…", "Generating…", "作成中…", "생성 중…",
        ),
        arrayOf(
            "会员权益：可下载全部模板和 Word 版",
            "會員權益：可下載全部範本和 Word 版",
            "Member: all templates and Word export",
            "会員特典：全テンプレートと Word 版をダウンロード可",
            "회원 혜택: 모든 템플릿과 Word 버전 다운로드",
        ),
        arrayOf(
            "已单份购买：30 天内还可下载 {0} 次",
            "已單份購買：30 天內還可下載 {0} 次",
            "Purchased: {0} downloads left within 30 days",
            "購入済み：30 日以内にあと {0} 回ダウンロード可",
            "구매 완료: 30일 내 {0}회 더 다운로드 가능",
        ),
        arrayOf(
            "本月免费次数还剩 {0} 次，PDF 页脚带「由智愿宝生成」",
            "本月免費次數還剩 {0} 次，PDF 頁尾帶「由智願寶產生」",
            "{0} free download(s) left this month. The PDF footer reads “Made with Dalrovel”.",
            "今月の無料ダウンロード残り {0} 回。PDF のフッターに「智愿宝で作成」が入ります",
            "이번 달 무료 다운로드 {0}회 남음. PDF 하단에 「지원바오에서 생성」이 표시됩니다",
        ),
        arrayOf(
            "Word 版仅对会员开放", "Word 版僅對會員開放", "Word export is for members only",
            "Word 版は会員限定です", "Word 버전은 회원 전용입니다",
        ),
        arrayOf(
            "单份购买 ¥{0}", "單份購買 ¥{0}", "Buy this one ¥{0}", "単品購入 ¥{0}", "단건 구매 ¥{0}",
        ),
        arrayOf(
            "开通会员，全部模板都能下载", "開通會員，全部範本都能下載", "Become a member to download every template",
            "会員になると全テンプレートをダウンロード可", "회원 가입 시 모든 템플릿 다운로드",
        ),
        arrayOf(
            "专业模板需开通会员或单份购买", "專業範本需開通會員或單份購買", "Pro templates need membership or a single purchase",
            "プロテンプレートは会員登録または単品購入が必要です", "프로 템플릿은 회원 가입 또는 단건 구매가 필요합니다",
        ),
        arrayOf(
            "本月免费次数已用完，可开通会员或单份购买",
            "本月免費次數已用完，可開通會員或單份購買",
            "This month's free download is used. Become a member or buy this one.",
            "今月の無料回数を使い切りました。会員登録または単品購入をご利用ください",
            "이번 달 무료 횟수를 모두 사용했습니다. 회원 가입 또는 단건 구매를 이용하세요",
        ),
        arrayOf(
            "普通模板每月可免费下载 1 次，页脚带「由智愿宝生成」",
            "普通範本每月可免費下載 1 次，頁尾帶「由智願寶產生」",
            "Standard templates: 1 free download per month, with a “Made with Dalrovel” footer",
            "通常テンプレートは月 1 回無料、フッターに「智愿宝で作成」入り",
            "일반 템플릿은 매월 1회 무료, 하단에 「지원바오에서 생성」 표시",
        ),
        arrayOf(
            "专业模板需开通会员或单份购买（9.9 元 / 份 / 模板）",
            "專業範本需開通會員或單份購買（9.9 元 / 份 / 範本）",
            "Pro templates need membership or a single purchase (¥9.9 per résumé per template)",
            "プロテンプレートは会員または単品購入（1 レジュメ・1 テンプレート 9.9 元）",
            "프로 템플릿은 회원 또는 단건 구매(이력서·템플릿당 9.9위안)",
        ),
        arrayOf(
            "单份购买后 30 天内修改内容可免费重新下载，最多 10 次",
            "單份購買後 30 天內修改內容可免費重新下載，最多 10 次",
            "After a single purchase, re-download free after edits for 30 days, up to 10 times",
            "単品購入後 30 日以内は修正後も無料で再ダウンロード可（最大 10 回）",
            "단건 구매 후 30일 내 수정 후 무료 재다운로드(최대 10회)",
        ),
        arrayOf(
            "会员可下载全部模板，并可导出 Word 版",
            "會員可下載全部範本，並可匯出 Word 版",
            "Members get every template and Word export",
            "会員は全テンプレートと Word 出力が利用可",
            "회원은 모든 템플릿과 Word 내보내기 가능",
        ),
        arrayOf(
            "保存或分享简历", "儲存或分享履歷", "Save or share résumé", "レジュメを保存・共有", "이력서 저장 또는 공유",
        ),
        arrayOf(
            "解锁简历模板", "解鎖履歷範本", "Unlock résumé template", "レジュメテンプレートを解除", "이력서 템플릿 잠금 해제",
        ),
        arrayOf(
            "已绑定当前简历和模板，支付后即可下载。",
            "已綁定目前履歷和範本，付款後即可下載。",
            "Linked to this résumé and template. Download right after payment.",
            "このレジュメとテンプレートに紐づいています。支払い後すぐにダウンロードできます。",
            "현재 이력서와 템플릿에 연결되어 있습니다. 결제 후 바로 다운로드할 수 있습니다.",
        ),
        arrayOf(
            "30 天内可下载 10 次，修改内容后重新下载不另收费。",
            "30 天內可下載 10 次，修改內容後重新下載不另收費。",
            "Up to 10 downloads within 30 days; re-downloading after edits is free.",
            "30 日以内に 10 回までダウンロード可。内容を修正して再ダウンロードしても追加料金はかかりません。",
            "30일 내 최대 10회 다운로드 가능하며, 수정 후 다시 받아도 추가 요금이 없습니다.",
        ),
        arrayOf(
            "返回下载简历", "返回下載履歷", "Back to download", "ダウンロードに戻る", "다운로드로 돌아가기",
        ),
        arrayOf(
            "特长生简历·专业模板下载", "特長生履歷·專業範本下載", "Talent résumé · Pro template download",
            "特技生レジュメ・プロテンプレート", "특기생 이력서 · 프로 템플릿 다운로드",
        ),
        arrayOf(
            "一份简历 × 一个专业模板，无水印 PDF，30 天内改字可免费重新下载 10 次",
            "一份履歷 × 一個專業範本，無浮水印 PDF，30 天內修改可免費重新下載 10 次",
            "One résumé × one pro template, watermark-free PDF, 10 free re-downloads within 30 days",
            "1 レジュメ × 1 プロテンプレート、透かしなし PDF、30 日以内に 10 回まで無料再ダウンロード",
            "이력서 1개 × 프로 템플릿 1개, 워터마크 없는 PDF, 30일 내 무료 재다운로드 10회",
        ),
        arrayOf(
            "专业模板无水印 PDF", "專業範本無浮水印 PDF", "Watermark-free pro template PDF", "プロテンプレートの透かしなし PDF",
            "워터마크 없는 프로 템플릿 PDF",
        ),
        arrayOf(
            "30 天内修改后免费重新下载（最多 10 次）",
            "30 天內修改後免費重新下載（最多 10 次）",
            "Free re-downloads after edits for 30 days (up to 10)",
            "30 日以内は修正後も無料で再ダウンロード（最大 10 回）",
            "30일 내 수정 후 무료 재다운로드(최대 10회)",
        ),
        arrayOf(
            "会员可免费下载全部模板及 Word 版",
            "會員可免費下載全部範本及 Word 版",
            "Members download every template and Word for free",
            "会員は全テンプレートと Word 版を無料でダウンロード",
            "회원은 모든 템플릿과 Word 버전을 무료로 다운로드",
        ),
        arrayOf(
            "监护人同意", "監護人同意", "Guardian consent", "保護者の同意", "보호자 동의",
        ),
        arrayOf(
            "监护人已同意（{0}）",
            "監護人已同意（{0}）",
            "Guardian consented ({0})",
            "保護者の同意済み（{0}）",
            "보호자 동의 완료({0})",
        ),
        arrayOf(
            "监护人已同意", "監護人已同意", "Guardian consented", "保護者が同意しました",
            "보호자가 동의했습니다",
        ),
        arrayOf(
            "监护人验证", "監護人驗證", "Verify guardian", "保護者認証", "보호자 인증",
        ),
        arrayOf(
            "未满 14 周岁的学生，下载简历和使用 AI 润色前需要监护人同意。请监护人填写本人手机号和收到的验证码。",
            "未滿 14 歲的學生，下載履歷和使用 AI 潤飾前需要監護人同意。請監護人填寫本人手機號碼和收到的驗證碼。",
            "Students under 14 need guardian consent before downloading or using AI polish. The guardian should enter their own phone number and the code they receive.",
            "14 歳未満の生徒は、ダウンロードや AI 添削の前に保護者の同意が必要です。保護者ご本人の電話番号と届いた認証コードを入力してください。",
            "만 14세 미만 학생은 이력서 다운로드와 AI 다듬기 전에 보호자 동의가 필요합니다. 보호자 본인의 휴대폰 번호와 받은 인증번호를 입력하세요.",
        ),
        arrayOf(
            "监护人手机号", "監護人手機號碼", "Guardian's phone", "保護者の電話番号", "보호자 휴대폰 번호",
        ),
        arrayOf(
            "短信验证码", "簡訊驗證碼", "SMS code", "SMS 認証コード", "SMS 인증번호",
        ),
        arrayOf(
            "获取验证码", "取得驗證碼", "Get code", "コードを取得", "인증번호 받기",
        ),
        arrayOf(
            "验证码已发送", "驗證碼已發送", "Code sent", "認証コードを送信しました", "인증번호를 보냈습니다",
        ),
        arrayOf(
            "确认同意", "確認同意", "Confirm consent", "同意を確定", "동의 확인",
        ),
        arrayOf(
            "未满 14 周岁需监护人短信同意后才能下载",
            "未滿 14 歲需監護人簡訊同意後才能下載",
            "Under 14: guardian SMS consent is required before downloading",
            "14 歳未満は保護者の SMS 同意後にダウンロードできます",
            "만 14세 미만은 보호자 SMS 동의 후 다운로드할 수 있습니다",
        ),
        arrayOf(
            "未满 14 周岁需监护人短信同意后才能使用 AI 润色",
            "未滿 14 歲需監護人簡訊同意後才能使用 AI 潤飾",
            "Under 14: guardian SMS consent is required before AI polish",
            "14 歳未満は保護者の SMS 同意後に AI 添削を使えます",
            "만 14세 미만은 보호자 SMS 동의 후 AI 다듬기를 사용할 수 있습니다",
        ),
        arrayOf(
            "未填写出生年月，按未满 14 周岁处理；填写后可自动判断",
            "未填寫出生年月，按未滿 14 歲處理；填寫後可自動判斷",
            "No birth date, so treated as under 14. Fill it in to check automatically.",
            "生年月が未入力のため 14 歳未満として扱います。入力すると自動で判定します",
            "출생 연월이 없어 만 14세 미만으로 처리합니다. 입력하면 자동으로 판단합니다",
        ),
        arrayOf(
            "未满 14 周岁，下载和 AI 润色前需监护人同意",
            "未滿 14 歲，下載和 AI 潤飾前需監護人同意",
            "Under 14: guardian consent is required before downloading or AI polish",
            "14 歳未満のため、ダウンロードと AI 添削の前に保護者の同意が必要です",
            "만 14세 미만이므로 다운로드와 AI 다듬기 전에 보호자 동의가 필요합니다",
        ),
        arrayOf(
            "预览生成失败，请稍后再试", "預覽產生失敗，請稍後再試", "Couldn't generate preview. Try again later.",
            "プレビューを作成できませんでした。しばらくしてからお試しください",
            "미리보기를 만들지 못했습니다. 잠시 후 다시 시도하세요",
        ),
        arrayOf(
            "下载失败，请稍后再试", "下載失敗，請稍後再試", "Download failed. Try again later.",
            "ダウンロードに失敗しました。しばらくしてからお試しください", "다운로드에 실패했습니다. 잠시 후 다시 시도하세요",
        ),
        arrayOf(
            "创建失败，请稍后再试", "建立失敗，請稍後再試", "Couldn't create. Try again later.", "作成できませんでした。しばらくしてからお試しください",
            "만들지 못했습니다. 잠시 후 다시 시도하세요",
        ),
        arrayOf(
            "操作失败，请稍后再试", "操作失敗，請稍後再試", "Something went wrong. Try again later.",
            "操作に失敗しました。しばらくしてからお試しください", "작업에 실패했습니다. 잠시 후 다시 시도하세요",
        ),
        arrayOf(
            "验证失败，请稍后再试", "驗證失敗，請稍後再試", "Verification failed. Try again later.",
            "認証に失敗しました。しばらくしてからお試しください", "인증에 실패했습니다. 잠시 후 다시 시도하세요",
        ),
        arrayOf(
            "发送失败，请稍后再试", "發送失敗，請稍後再試", "Couldn't send. Try again later.", "送信できませんでした。しばらくしてからお試しください",
            "보내지 못했습니다. 잠시 후 다시 시도하세요",
        ),
        arrayOf(
            "验证码错误或已过期", "驗證碼錯誤或已過期", "Wrong or expired code", "認証コードが違うか期限切れです",
            "인증번호가 틀렸거나 만료되었습니다",
        ),
        arrayOf(
            "请输入正确的监护人手机号", "請輸入正確的監護人手機號碼", "Enter a valid guardian phone number",
            "正しい保護者の電話番号を入力してください", "올바른 보호자 휴대폰 번호를 입력하세요",
        ),
        arrayOf(
            "请输入短信验证码", "請輸入簡訊驗證碼", "Enter the SMS code", "SMS 認証コードを入力してください", "SMS 인증번호를 입력하세요",
        ),
        arrayOf(
            "尝试次数过多，请 10 分钟后再试", "嘗試次數過多，請 10 分鐘後再試", "Too many attempts. Try again in 10 minutes.",
            "試行回数が多すぎます。10 分後にお試しください", "시도 횟수가 너무 많습니다. 10분 후 다시 시도하세요",
        ),
        arrayOf(
            "最多保存 10 份简历，请先删除不用的",
            "最多儲存 10 份履歷，請先刪除不用的",
            "Up to 10 résumés. Delete one you don't need first.",
            "レジュメは最大 10 件です。不要なものを削除してください",
            "이력서는 최대 10개입니다. 필요 없는 것을 먼저 삭제하세요",
        ),
        arrayOf(
            "简历不存在", "履歷不存在", "Résumé not found", "レジュメが見つかりません", "이력서를 찾을 수 없습니다",
        ),
        arrayOf(
            "模板不存在", "範本不存在", "Template not found", "テンプレートが見つかりません", "템플릿을 찾을 수 없습니다",
        ),
    )
}
