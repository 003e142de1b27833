/*
 * Renders the home stats block as a grid item: a daily check-in entry card stacked 12 dp above a
 * row of four tappable stat cells. Those cells cover universities, majors, news and reports. The
 * university and major counts are read from caller-owned mutable states, so the row updates when
 * those states change. The report cell's label and tap target both follow the layout plan's report
 * stat value.
 */
package com.dalrovel.student.ui.home

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.dalrovel.student.R
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors

internal class HomeStatsItem(
    private val api: ApiClient,
    private val loggedIn: Boolean,
    private val onDailyCheckin: () -> Unit,
    private val onUniversity: () -> Unit,
    private val onMajors: () -> Unit,
    private val loc: AppAppearancePrefs.UiLocale,
    private val onNews: () -> Unit,
    private val context: Context,
    private val layout: HomeLayoutPlan,
    private val onMyReports: () -> Unit,
    private val onPayment: () -> Unit,
    private val univCountState: MutableState<String>,
    private val majorCountState: MutableState<String>,
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The check-in card receives the API client and the login flag directly, so any
            // loading or login handling happens inside DailyCheckinEntryCard.
            DailyCheckinEntryCard(
                api = api,
                loggedIn = loggedIn,
                onDailyCheckin = onDailyCheckin,
            )
            // Cell order here is the display order in the row. Each label except the news cell's
            // comes from homeTr keys, while the news cell's label and value go through L10n.tz.
            HomeStatsRow(
                cells = listOf(
                    HomeStatCell(
                        label = homeTr(loc, "home_stat_univ"),
                        value = univCountState.value,
                        iconRes = R.drawable.ic_stat_university,
                        tone = ZybColors.primary,
                        onClick = onUniversity,
                    ),
                    HomeStatCell(
                        label = homeTr(loc, "home_stat_major"),
                        value = majorCountState.value,
                        iconRes = R.drawable.ic_stat_major,
                        tone = ZybColors.secondary,
                        onClick = onMajors,
                    ),
                    HomeStatCell(
                        label = L10n.tz(loc, "\u8d44\u8baf"),
                        value = L10n.tz(loc, "\u6700\u65b0"),
                        iconRes = R.drawable.ic_profile_articles,
                        tone = ZybColors.sky,
                        onClick = onNews,
                    ),
                    HomeStatCell(
                        label = homeTr(loc, "home_stat_report"),
                        value = L10n.reportStatLabel(context, layout.reportStatValue),
                        iconRes = R.drawable.ic_stat_report,
                        tone = ZybColors.amber,
                        // Reports that are unlocked or still processing open the report list; otherwise go to payment.
                        onClick = remember(layout, onMyReports, onPayment) {
                            {
                                // The comparison is exact and case-sensitive, so a value with
                                // different casing or extra spaces takes the payment branch. The
                                // click lambda is remembered against the layout, so a new plan
                                // rebuilds it.
                                if (layout.reportStatValue == "unlocked" || layout.reportStatValue == "processing") {
                                    onMyReports()
                                } else {
                                    onPayment()
                                }
                            }
                        },
                    ),
                ),
            )
        }
    }
}
