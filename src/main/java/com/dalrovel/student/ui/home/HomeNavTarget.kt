/*
 * Lists the destinations the home screen can open; each HomePrimaryAction names one as its target.
 */
package com.dalrovel.student.ui.home

enum class HomeNavTarget {
    InterestGrow,
    StageProfile,
    TalentHub,
    Zhongkao,
    Recommend,
    Ai,
    SchoolGuide,
    Youeryuan,
    Youshengxiao,
    Xiaoshengchu,
    Chushenggao,
    University,
    Graduate,
    Majors,
    MyReports,
    Payment,
    Report,
    Profile,
    Knowledge,
    Discipline,
    HelpVideos,
}
