/*
 * Names the home screen sections that a HomeLayoutPlan can list in its modules field.
 */
package com.dalrovel.student.ui.home

enum class HomeModule {
    Header,
    NoticeTicker,
    NewsRow,
    QuickGrid,
    PolicyRow,
    BannerA,
    PromoTop,
    Interest,
    Stats,
    Journey,
    BannerB,
    PromoMid,
    Tools,
    HelpVideo,
    Tips,
}
