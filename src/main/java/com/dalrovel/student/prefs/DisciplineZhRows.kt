/*
 * Holds the localized interface text for a discipline and major catalog screen as an in-memory
 * table, with one row per phrase and one column per language. The table covers education system
 * tabs, category and major levels, search, load-error and retry states, read-aloud controls,
 * detail fields such as degree and duration, stage-specific guidance lines, and the steps of a
 * first-use walkthrough that point at the system tabs, search box and category cards. Only data is
 * defined here; any lookup by row or by language column happens in code outside this object. A
 * row's meaning depends on all five of its cells staying aligned in the same column order.
 */
package com.dalrovel.student.prefs

/**
 * As a Kotlin object, the table is built once, on first access, and then shared by every caller.
 * When adding a phrase, give the new row exactly five strings in the documented column order,
 * because a caller that reads a fixed column index would get the wrong language or fail on a
 * shorter row. Placeholders use numbered braces, and the numbers can appear in a different order
 * in each language: the simplified Chinese "共 {0} 个{1}" becomes "{1}: {0} in total" in English.
 * Substitution must therefore follow the index inside the braces, not the position in the text.
 * For example, arguments 12 and "专业" (major) give "共 12 个专业" in Chinese and "专业: 12 in total" in
 * English. Some cells repeat the same text across columns, such as "整理中" in three of them, and
 * such a cell still has to be present so that each later column stays in its place.
 */
object DisciplineZhRows {
    /** Row format: zh-CN, zh-TW, en, ja, ko */
    val rows: List<Array<String>> = listOf(
        arrayOf("学科","學科","Disciplines","学科","학과"),
        arrayOf("全学科分类","全學科分類","Discipline catalog","全学科分類","전체 학과 분류"),
        arrayOf("6 大体系 · 门类 · 专业类 · 专业","6 大體系 · 門類 · 專業類 · 專業","6 systems · categories · classes · majors","6 体系・分野・専攻分類・専攻","6대 체계 · 문류 · 전공류 · 전공"),
        arrayOf("本科","本科","Bachelor","学部","학부"),
        arrayOf("研究生","研究生","Graduate","大学院","대학원"),
        arrayOf("高职专科","高職專科","Higher vocational","高等職業専科","고등직업전문"),
        arrayOf("职业本科","職業本科","Vocational bachelor","職業学部","직업학부"),
        arrayOf("中职","中職","Secondary vocational","中等職業","중등직업"),
        arrayOf("基础教育","基礎教育","K-12","基礎教育","기초교육"),
        arrayOf("学科门类","學科門類","Discipline category","学科分野","학문계열"),
        arrayOf("专业类","專業類","Major class","専攻分類","전공류"),
        arrayOf("专业","專業","Major","専攻","전공"),
        arrayOf("一级学科","一級學科","First-level discipline","一級学科","1급 학과"),
        arrayOf("二级学科","二級學科","Second-level discipline","二級学科","2급 학과"),
        arrayOf("专业大类","專業大類","Major group","専攻大分類","전공대분류"),
        arrayOf("学段","學段","Stage","学段","단계"),
        arrayOf("模块","模組","Module","モジュール","모듈"),
        arrayOf("搜索学科或专业名称、代码","搜尋學科或專業名稱、代碼","Search name or code","名称またはコードで検索","학과·전공명 또는 코드 검색"),
        arrayOf("搜索","搜尋","Search","検索","검색"),
        arrayOf("清除","清除","Clear","クリア","지우기"),
        arrayOf("搜索结果","搜尋結果","Search results","検索結果","검색 결과"),
        arrayOf("没有找到相关学科","沒有找到相關學科","No matching disciplines","該当する学科がありません","관련 학과를 찾을 수 없습니다"),
        arrayOf("该体系数据整理中，敬请期待","該體系資料整理中，敬請期待","Data for this system is being compiled","この体系のデータは整理中です","해당 체계 데이터 정리 중입니다. 기대해 주세요"),
        arrayOf("加载失败","載入失敗","Failed to load","読み込みに失敗しました","불러오기 실패"),
        arrayOf("重试","重試","Retry","再試行","다시 시도"),
        arrayOf("返回","返回","Back","戻る","뒤로"),
        arrayOf("播报","播報","Read aloud","読み上げ","읽어주기"),
        arrayOf("停止播报","停止播報","Stop reading","読み上げ停止","읽기 중지"),
        arrayOf("{0} 个门类","{0} 個門類","{0} categories","{0} 分野","{0}개 계열"),
        arrayOf("{0} 个专业","{0} 個專業","{0} majors","{0} 専攻","{0}개 전공"),
        arrayOf("{0} 项","{0} 項","Results: {0}","{0} 件","{0}개"),
        arrayOf("{0} 所院校","{0} 所院校","{0} schools","{0} 校","{0}개 학교"),
        arrayOf("代码","代碼","Code","コード","코드"),
        arrayOf("学位","學位","Degree","学位","학위"),
        arrayOf("学制","學制","Duration","修業年限","학제"),
        arrayOf("选科要求","選科要求","Subject requirements","選択科目要件","선택과목 요건"),
        arrayOf("开设院校","開設院校","Offering schools","開設校","개설 대학"),
        arrayOf("专业介绍","專業介紹","Introduction","専攻紹介","전공 소개"),
        arrayOf("就业方向","就業方向","Career paths","就職先","취업 방향"),
        arrayOf("主要课程","主要課程","Core courses","主要科目","주요 과목"),
        arrayOf("下级分类","下級分類","Subcategories","下位分類","하위 분류"),
        arrayOf("查看专业详情","查看專業詳情","Major details","専攻の詳細","전공 상세"),
        arrayOf("有博士点","有博士點","PhD program","博士課程あり","박사과정 있음"),
        arrayOf("数据来源：{0} 年招生数据","資料來源：{0} 年招生資料","Source: {0} admissions data","出典：{0} 年募集データ","데이터 출처：{0}년 모집 데이터"),
        arrayOf("名称暂无该语言版本，显示简体","名稱暫無該語言版本，顯示簡體","Name not yet translated; showing Simplified Chinese","この言語の名称は未対応のため簡体字で表示","해당 언어 명칭이 없어 중국어 간체로 표시합니다"),
        arrayOf("当前体系","當前體系","Current system","現在の体系","현재 체계"),
        arrayOf("共 {0} 个{1}","共 {0} 個{1}","{1}: {0} in total","{1} 全 {0} 件","총 {0}개 {1}"),
        arrayOf("认识学科","認識學科","Explore subjects","学科を知る","학과 알아보기"),
        arrayOf("学科启蒙","學科啟蒙","Subject basics","学科の入門","학과 입문"),
        arrayOf("了解专业方向","了解專業方向","Explore major paths","専攻の方向を知る","전공 방향 알아보기"),
        arrayOf("本科专业目录","本科專業目錄","Undergraduate majors","学部専攻一覧","학부 전공 목록"),
        arrayOf("研究生学科目录","研究生學科目錄","Graduate disciplines","大学院学科一覧","대학원 학과 목록"),
        arrayOf("现在不用选专业，先和孩子一起认识各门学科，培养兴趣。","現在不用選專業，先和孩子一起認識各門學科，培養興趣。","No need to pick a major yet—explore subjects together and build interest.","今は専攻を決めなくて大丈夫。子どもと一緒に各学科を知り、興味を育てましょう。","지금은 전공을 고를 필요 없어요. 아이와 함께 각 학과를 알아보며 흥미를 키워 보세요."),
        arrayOf("初中毕业可读普高或职校，职教方向可先看看高职专科专业。","初中畢業可讀普高或職校，職教方向可先看看高職專科專業。","After junior high: academic or vocational high school. Browse vocational majors for career tracks.","中学卒業後は普高か職校。職教なら高等職業の専攻も見てみましょう。","중학교 졸업 후 일반고·직업고 선택이 가능해요. 직업 경로는 고등직업 전공을 먼저 보세요."),
        arrayOf("高考选科会影响可报专业，点开专业可看选科要求。","高考選科會影響可報專業，點開專業可看選科要求。","Gaokao subject choices affect majors. Open a major to see requirements.","高考の科目選択は志望専攻に影響します。専攻を開くと要件を確認できます。","가오카오 선택과목은 지원 가능한 전공에 영향을 줍니다. 전공을 열어 요건을 확인하세요."),
        arrayOf("已为你切换到研究生学科目录，可查一级、二级学科和开设院校。","已為你切換到研究生學科目錄，可查一級、二級學科和開設院校。","Switched to the graduate catalog—browse first/second-level fields and schools.","大学院の学科一覧に切り替え済み。一級・二級学科と開設校を調べられます。","대학원 학과 목록으로 전환했습니다. 1·2급 학과와 개설 대학을 볼 수 있어요."),
        arrayOf("看高职专科专业","看高職專科專業","Browse vocational majors","高等職業の専攻を見る","고등직업 전공 보기"),
        arrayOf("整理中","整理中","In progress","整理中","정리 중"),
        arrayOf("当前学段：{0} · 切换","目前學段：{0} · 切換","Stage: {0} · Switch","現在の段階：{0} · 切替","현재 학령: {0} · 전환"),
        arrayOf("以下为部分院校，共 {0} 所","以下為部分院校，共 {0} 所","Sample schools · {0} total","一部の開設校 · 全 {0} 校","일부 대학 · 총 {0}곳"),
        arrayOf("切换教育体系","切換教育體系","Switch system","体系を切り替え","교육 체계 전환"),
        arrayOf("先选本科、研究生、高职等体系，下方门类随之切换。","先選本科、研究生、高職等體系，下方門類隨之切換。","Pick a system such as bachelor or graduate; the categories below follow.","学部・大学院・高職などの体系を選ぶと、下の分野が切り替わります。","학부·대학원·전문대 등 체계를 먼저 선택하면 아래 계열이 함께 바뀝니다."),
        arrayOf("点这里：体系标签","點這裡：體系標籤","Tap here: system tabs","ここをタップ：体系タブ","여기를 누르세요：체계 탭"),
        arrayOf("搜索学科","搜尋學科","Search disciplines","学科を検索","학과 검색"),
        arrayOf("输入名称或代码，直接定位到专业。","輸入名稱或代碼，直接定位到專業。","Enter a name or code to jump to a major.","名称やコードを入力して専攻へ移動します。","이름 또는 코드를 입력해 전공으로 바로 이동하세요."),
        arrayOf("点这里：搜索框","點這裡：搜尋框","Tap here: search box","ここをタップ：検索ボックス","여기를 탭: 검색창"),
        arrayOf("逐级浏览","逐級瀏覽","Browse level by level","階層ごとに閲覧","단계별 탐색"),
        arrayOf("点门类卡片进入专业类，再点专业查看详情和开设院校；右上角喇叭可语音播报。","點門類卡片進入專業類，再點專業查看詳情和開設院校；右上角喇叭可語音播報。","Tap a category, then a class, then a major to see details and schools; the speaker icon reads aloud.","分野カードから専攻分類、専攻へ進むと詳細と開設校が見られます。右上のスピーカーで読み上げます。","문류 카드를 눌러 전공류로 들어간 뒤, 전공을 눌러 상세와 개설 대학을 확인하세요. 오른쪽 위 스피커로 음성 안내를 들을 수 있습니다."),
        arrayOf("点这里：门类卡片","點這裡：門類卡片","Tap here: category card","ここをタップ：分野カード","여기를 누르세요: 문류 카드"),
    )
}
