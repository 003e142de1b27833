package com.dalrovel.student.prefs

/**
 * 登录页条目登记表。
 *
 * 行格式：`源串 / 繁體 / English / 日本語 / 한국어`。
 */
object LoginZhRows {
    /** `{n}` 为占位符。 */
    val rows: List<Array<String>> = listOf(
        arrayOf(
            "覆盖全国院校", "覆蓋全國院校", "Schools nationwide",
            "全国の大学を網羅", "전국 대학 수록",
        ),
        arrayOf(
            "AI 填报助手", "AI 填報助手", "AI application assistant",
            "AI 出願アシスタント", "AI 지원 도우미",
        ),
        arrayOf(
            "手机号登录", "手機號登入", "Sign in with phone",
            "電話番号でログイン", "휴대폰 번호 로그인",
        ),
        arrayOf(
            "未注册的手机号验证后自动创建账号",
            "未註冊的手機號驗證後自動建立帳號",
            "New numbers get an account automatically after verification",
            "未登録の番号は認証後に自動でアカウントを作成します",
            "가입하지 않은 번호는 인증 후 자동으로 계정이 생성됩니다",
        ),
        arrayOf(
            "一站式升学规划", "一站式升學規劃", "All-in-one study planning",
            "進学プランをワンストップで", "원스톱 진학 설계",
        ),
        arrayOf("选专业", "選專業", "Pick a major", "専攻選び", "전공 선택"),
        arrayOf(
            "家长共填", "家長共填", "Plan with parents", "保護者と一緒に", "부모와 함께 작성",
        ),
        arrayOf(
            "圆梦名校", "圓夢名校", "Reach your dream school",
            "憧れの大学へ", "꿈의 대학으로",
        ),
        arrayOf(
            "历年录取数据", "歷年錄取數據", "Past admission data",
            "過去の合格データ", "역대 합격 데이터",
        ),
        arrayOf(
            "个人信息加密保护", "個人資訊加密保護",
            "Personal data encrypted", "個人情報を暗号化して保護",
            "개인정보 암호화 보호",
        ),
        arrayOf(
            "短信验证一键登录", "簡訊驗證一鍵登入",
            "One-tap SMS sign-in", "SMS認証でかんたんログイン",
            "문자 인증 원터치 로그인",
        ),
        arrayOf(
            "请输入手机号", "請輸入手機號",
            "Enter your phone number", "電話番号を入力",
            "휴대폰 번호를 입력하세요",
        ),
        arrayOf(
            "请输入验证码", "請輸入驗證碼",
            "Enter the code", "認証コードを入力",
            "인증번호를 입력하세요",
        ),
        arrayOf("发送验证码", "發送驗證碼", "Send code", "コードを送信", "인증번호 받기"),
        arrayOf(
            "{n}s后重试", "{n}s後重試", "Retry in {n}s", "{n}秒後に再送", "{n}초 후 재시도",
        ),
        arrayOf(
            "登录中...", "登入中...", "Signing in…", "ログイン中…", "로그인 중...",
        ),
        arrayOf("立即登录", "立即登入", "Sign in", "ログイン", "로그인"),
        arrayOf(
            "登录即表示同意", "登入即表示同意",
            "By signing in you agree to the", "ログインすると次に同意したことになります",
            "로그인 시 다음에 동의합니다",
        ),
        arrayOf(
            "《用户协议》", "《用戶協議》", "Terms of Service", "利用規約", "《이용약관》",
        ),
        arrayOf(
            "《隐私政策》", "《隱私政策》", "Privacy Policy", "プライバシーポリシー", "《개인정보 처리방침》",
        ),
        arrayOf("和", "和", "and", "と", "및"),
    )
}
