package com.dalrovel.student.prefs

import android.content.Context

object L10n {

    fun t(ctx: Context, key: String, vararg args: Any): String =
        t(AppAppearancePrefs.locale(ctx), key, *args)

    fun t(locale: AppAppearancePrefs.UiLocale, key: String, vararg args: Any): String {
        val table = when (locale) {
            AppAppearancePrefs.UiLocale.ZH_CN -> ZH_CN
            AppAppearancePrefs.UiLocale.ZH_TW -> ZH_TW
            AppAppearancePrefs.UiLocale.EN -> EN
            AppAppearancePrefs.UiLocale.JA -> JA
            AppAppearancePrefs.UiLocale.KO -> KO
        }
        // Lookup falls back from the chosen locale's table to ZH_CN, then to the key itself, so a
        // missing entry shows the raw key instead of failing.
        val template = table[key] ?: ZH_CN[key] ?: key
        // With no args the template comes back untouched, so literal braces in text without
        // arguments are kept.
        return if (args.isEmpty()) template else format(template, *args)
    }

    /**
     * The price is used only for the fallback branch, where it fills {0}.
     */
    fun reportStatLabel(ctx: Context, code: String, price: String = "19.9"): String =
        when (code) {
            "processing" -> t(ctx, "report_stat_processing")
            "unlocked" -> t(ctx, "report_stat_unlocked")
            else -> t(ctx, "report_stat_price", price)
        }

    fun interestCtaLabel(ctx: Context, code: String): String =
        if (code == "continue") t(ctx, "home_interest_cta_continue") else t(ctx, "home_interest_cta_start")

    /**
     * A null or unrecognised code yields null, not a fallback string.
     */
    fun cheerHintLabel(ctx: Context, code: String?): String? =
        when (code) {
            "junior" -> t(ctx, "home_cheer_junior")
            "senior" -> t(ctx, "home_cheer_senior")
            "explore" -> t(ctx, "home_cheer_explore")
            else -> null
        }

    fun aiReplyLanguageRule(ctx: Context): String =
        aiReplyLanguageRule(AppAppearancePrefs.locale(ctx))

    fun aiReplyLanguageRule(locale: AppAppearancePrefs.UiLocale): String =
        when (locale) {
            AppAppearancePrefs.UiLocale.EN ->
                "[Language] Reply entirely in English. Do not use Chinese except unavoidable proper nouns (you may keep Chinese school names and add a short English gloss)."
            AppAppearancePrefs.UiLocale.JA ->
                "【言語】回答はすべて日本語で書いてください。固有名詞以外は中国語を使わないでください（学校名は漢字のまま残し、必要なら短い日本語説明を付ける）。"
            AppAppearancePrefs.UiLocale.KO ->
                "[언어] 답변은 모두 한국어로 작성하세요. 고유명사 외에는 중국어를 쓰지 마세요(학교명은 한자 그대로 두고 필요하면 짧은 한국어 설명을 붙이세요)."
            AppAppearancePrefs.UiLocale.ZH_TW ->
                "【語言要求】請全程使用繁體中文回答，不要混用其他語言（學校等專有名詞可保留原文並附說明）。"
            else ->
                "【语言要求】请全程使用简体中文回答，不要混用其他语言（学校等专有名词可保留原文并附说明）。"
        }

    fun payProductName(locale: AppAppearancePrefs.UiLocale, productId: String): String =
        when (productId) {
            "report_zhongkao" -> t(locale, "pay_prod_zk_name")
            "report_youshengxiao" -> t(locale, "pay_prod_ysx_name")
            "report_xiaoshengchu" -> t(locale, "pay_prod_xsc_name")
            "report_kindergarten" -> t(locale, "pay_prod_kg_name")
            "recommend_report" -> t(locale, "pay_prod_gk_name")
            "recommend_season_pass" -> t(locale, "pay_prod_pass_name")
            else -> productId
        }

    /**
     * Unknown products get an empty description, while payProductName returns the id itself.
     */
    fun payProductDesc(locale: AppAppearancePrefs.UiLocale, productId: String): String =
        when (productId) {
            "report_zhongkao" -> t(locale, "pay_prod_zk_desc")
            "report_youshengxiao" -> t(locale, "pay_prod_ysx_desc")
            "report_xiaoshengchu" -> t(locale, "pay_prod_xsc_desc")
            "report_kindergarten" -> t(locale, "pay_prod_kg_desc")
            "recommend_report" -> t(locale, "pay_prod_gk_desc")
            "recommend_season_pass" -> t(locale, "pay_prod_pass_desc")
            else -> ""
        }

    fun payProductName(ctx: Context, productId: String): String =
        payProductName(AppAppearancePrefs.locale(ctx), productId)

    fun payProductDesc(ctx: Context, productId: String): String =
        payProductDesc(AppAppearancePrefs.locale(ctx), productId)

    fun paymentStatusLabel(ctx: Context, raw: String): String =
        when (raw.trim().lowercase()) {
            "paid", "success", "1" -> t(ctx, "pay_status_paid")
            "pending", "unpaid", "created", "0", "", "wait_buyer_pay", "notpay", "userpaying" ->
                t(ctx, "pay_status_wait")
            "failed", "fail", "payerror" -> t(ctx, "pay_status_failed")
            "closed", "canceled", "cancelled", "trade_closed", "revoked" -> t(ctx, "pay_status_closed")
            "refund", "refunded", "refunding" -> t(ctx, "pay_status_refund")
            "expired", "timeout" -> t(ctx, "pay_status_expired")
            else -> raw
        }

    fun invoiceStatusLabel(ctx: Context, status: String): String =
        when (status.trim().lowercase()) {
            "issued" -> t(ctx, "pay_invoice_issued")
            "pending" -> t(ctx, "pay_invoice_pending")
            "rejected" -> t(ctx, "pay_invoice_rejected")
            "canceled", "cancelled" -> t(ctx, "pay_invoice_cancelled")
            else -> status
        }

    fun tz(ctx: Context, src: String, vararg args: Any): String =
        tz(AppAppearancePrefs.locale(ctx), src, *args)

    fun tz(locale: AppAppearancePrefs.UiLocale, src: String, vararg args: Any): String {
        // An empty source returns early, so it is never looked up or reported as missing.
        if (src.isEmpty()) return src
        val hit = L10nZh.lookup(locale, src)
        if (hit == null) reportMissing(locale, src)
        val template = hit ?: src
        return if (args.isEmpty()) template else format(template, *args)
    }

    /**
     * Text that is a ZH_CN key is treated as a key; anything else is treated as source text for
     * tz.
     */
    fun tOrZ(ctx: Context, text: String, vararg args: Any): String =
        if (ZH_CN.containsKey(text)) t(ctx, text, *args) else tz(ctx, text, *args)

    fun localeCode(ctx: Context): String =
        AppAppearancePrefs.locale(ctx).code

    private fun format(template: String, vararg args: Any): String {
        var s = template
        // Placeholders are replaced in index order, so text inserted for an earlier index is
        // scanned again for later ones. For "{0} of {1}" with ("3", "5"), the result is "3 of 5".
        args.forEachIndexed { i, v -> s = s.replace("{$i}", v.toString()) }
        return s
    }

    // No-op hook for text that has no translation.
    private fun reportMissing(locale: AppAppearancePrefs.UiLocale, src: String) {}

    /**
     * EN, JA and KO show the English labels; both Chinese locales show the Chinese ones.
     */
    private fun useEnLabel(current: AppAppearancePrefs.UiLocale): Boolean =
        current == AppAppearancePrefs.UiLocale.EN ||
            current == AppAppearancePrefs.UiLocale.JA ||
            current == AppAppearancePrefs.UiLocale.KO

    fun localeLabel(locale: AppAppearancePrefs.UiLocale, current: AppAppearancePrefs.UiLocale): String =
        if (useEnLabel(current)) locale.labelEn else locale.labelZh

    fun themeLabel(theme: AppAppearancePrefs.UiTheme, current: AppAppearancePrefs.UiLocale): String =
        if (useEnLabel(current)) theme.labelEn else theme.labelZh

    fun voiceLabel(voice: AppAppearancePrefs.TtsVoiceOption, current: AppAppearancePrefs.UiLocale): String =
        if (useEnLabel(current)) voice.labelEn else voice.labelZh

    fun rateLabel(rate: AppAppearancePrefs.TtsRate, current: AppAppearancePrefs.UiLocale): String =
        if (useEnLabel(current)) rate.labelEn else rate.labelZh
}
