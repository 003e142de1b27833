package com.dalrovel.student.ui.university

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.CatalogRepository
import com.dalrovel.student.data.str
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.ui.theme.GlassPage
import com.dalrovel.student.ui.theme.GlassTopBar
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.ZybColors
import org.json.JSONObject

/** 专业详情：图册、学位 / 学制 / 门类、主要课程、就业方向、开设院校与同类专业。 */
@Composable
fun MajorDetailScreen(
    api: ApiClient,
    id: String,
    onBack: () -> Unit,
    onMajorClick: (String) -> Unit,
    onUniversityClick: (String) -> Unit,
) {
    val context = LocalContext.current
    val palette = LocalAppearancePalette.current
    val locale = remember { AppAppearancePrefs.locale(context) }
    var detail by remember { mutableStateOf<JSONObject?>(null) }
    var error by remember { mutableStateOf("") }
    val reload = remember { mutableIntStateOf(0) }

    LaunchedEffect(id, reload.intValue) {
        error = ""
        try {
            detail = api.majorDetail(id)
        } catch (e: Exception) {
            error = e.message ?: tz(locale, "专业不存在")
        }
    }
    val row = CatalogRepository.cachedMajor(id)
    val d = detail
    val name = d?.str("majorName", "name")?.ifBlank { null } ?: row?.name.orEmpty()

    GlassPage {
        Column(Modifier.fillMaxSize()) {
            GlassTopBar(title = name.ifBlank { tr(locale, "univ_unnamed_major") }, onBack = onBack)
            if (d == null) {
                DetailLoadState(error, tr(locale, "common_loading"), tz(locale, "重试")) { reload.intValue++ }
                return@Column
            }
            val category = d.str("majorCategory", "category").ifBlank { row?.category.orEmpty() }
            val code = d.str("majorCode", "code").ifBlank { row?.code.orEmpty() }
            // 接口没给的学位、学制、课程与去向，用门类的通用值补上
            val degree = d.str("degreeType", "degree").ifBlank { CatalogMedia.defaultDegree(category, name) }
            val duration = d.str("duration").ifBlank { tz(locale, "{0} 年", CatalogMedia.defaultYears(category, name)) }
            val courses = d.str("mainCourses").ifBlank { CatalogMedia.defaultCourses(category, name).joinToString("、") }
            val careers = d.str("careerDirection").ifBlank { CatalogMedia.defaultCareers(category, name).joinToString("、") }
            val categoryLabel = tz(locale, CatalogMedia.majorCategoryLabel(category))
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp)
                    .navigationBarsPadding(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                SchoolBannerCarousel(
                    urls = CatalogMedia.majorGallery(
                        seed = id,
                        explicit = d.str("coverImage", "coverUrl").ifBlank { row?.cover.orEmpty() },
                        extras = CatalogMedia.explicitImageList(d),
                        category = category,
                    ),
                    title = name,
                    subtitle = listOf(CatalogMedia.validMajorCode(code, category), categoryLabel).filter { it.isNotBlank() }.joinToString(" · "),
                    tags = listOf(degree, duration).filter { it.isNotBlank() },
                    fallbackRes = CatalogMedia.majorArt(category),
                )
                DetailTiles(
                    listOf(
                        TileSpec(Icons.Filled.School, tz(locale, "学位"), degree, ZybColors.primary),
                        TileSpec(Icons.Filled.Schedule, tz(locale, "学制"), duration, ZybColors.amber),
                        TileSpec(Icons.Filled.Category, tz(locale, "门类"), categoryLabel, CatalogMedia.majorTint(category)),
                    ).filter { it.value.isNotBlank() },
                )
                if (courses.isNotBlank()) {
                    DetailSection(tz(locale, "主要课程")) { Text(courses, color = palette.textSecondary, fontSize = 13.sp, lineHeight = 20.sp) }
                }
                if (careers.isNotBlank()) {
                    DetailSection(tz(locale, "就业方向")) { Text(careers, color = palette.textSecondary, fontSize = 13.sp, lineHeight = 20.sp) }
                }
                val unis = d.optJSONArray("universities")
                if (unis != null && unis.length() > 0) {
                    DetailSection(tr(locale, "univ_offer_majors")) {
                        DetailChips((0 until unis.length()).mapNotNull { unis.optJSONObject(it) }.map { u ->
                            listOf(u.str("universityName", "name"), u.str("province")).filter { it.isNotBlank() }.joinToString(" · ") to
                                { onUniversityClick(u.str("universityId", "id")) }
                        })
                    }
                }
                // 同类专业取自已缓存的专业库，未拉取时不显示
                val related = CatalogRepository.cachedMajors().orEmpty()
                    .filter { it.category == category && it.id != id }
                    .take(8)
                if (related.isNotEmpty()) {
                    DetailSection(tz(locale, "同类专业")) {
                        DetailChips(related.map { m -> m.name to { onMajorClick(m.id) } })
                    }
                }
                Spacer(Modifier.size(12.dp))
            }
        }
    }
}
