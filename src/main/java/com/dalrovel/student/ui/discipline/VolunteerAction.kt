/*
 * Lists the kinds of action a VolunteerEntry can carry in its action field.
 */
package com.dalrovel.student.ui.discipline

/** 条目可执行动作 */
enum class VolunteerAction {
    Youeryuan, Youshengxiao, Xiaoshengchu,
    Zhongkao, Recommend, Graduate,
    Reports,
    PolicyLib,
    GuideArticle,
    Toolkit,
    StudyBoost,
    Discipline,
}
