/*
 * Keeps one in-memory copy of the full university and major lists for the whole process, fetched
 * through ApiClient and shared by every screen. The suspend loaders fetch, parse and sort rows,
 * then publish the list and its lookup maps. The synchronous getters only read what the loaders
 * last published, so they return null until a fetch has produced at least one row. Each list has
 * its own mutex, so callers that arrive at the same time share a single fetch.
 */
package com.dalrovel.student.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 全量院校 / 专业缓存仓库（进程级单例）。
 *
 * 拉一次落内存缓存后全 App 共享；传 force 重拉覆盖。
 * 拉到的结果为空时不写缓存，缓存保持原值（首拉即为 null）。
 *
 * 同时维护 id→行 与名称键→行 (uniByName) 两套索引，供其它页零请求复用。
 */
object CatalogRepository {

    @Volatile private var uniList: List<UniRow>? = null
    @Volatile private var majorList: List<MajorRow>? = null
    private val uniMutex = Mutex()
    private val majorMutex = Mutex()

    // 由 id → 行
    @Volatile private var uniById: Map<String, UniRow> = emptyMap()
    // 名称归一键 → 行
    @Volatile private var uniByName: Map<String, UniRow> = emptyMap()
    @Volatile private var majorById: Map<String, MajorRow> = emptyMap()

    /** 同步：已缓存的学校全量；未拉取或拉到为空时为 null。 */
    fun cachedUniversities(): List<UniRow>? = uniList

    /** 同步：按 id 取学校档案；未缓存或找不到时为 null。零请求。 */
    fun cachedUniversity(id: String): UniRow? = uniById[id.trim()]

    /**
     * 同步：按学校名称定位 catalog 学校 id；未缓存或找不到为 null。
     * 名称先经 [nameKey] 归一；同名时取排序后的首条。
     */
    fun universityIdByName(name: String): String? = uniByName[nameKey(name)]?.id

    /** 同步：已缓存的专业全量；未拉取或拉到为空时为 null。 */
    fun cachedMajors(): List<MajorRow>? = majorList

    /** 同步：按 id 取专业行；未缓存或找不到时为 null。 */
    fun cachedMajor(id: String): MajorRow? = majorById[id.trim()]

    /**
     * 拉取全量学校并缓存（已缓存且非 [force] 时直接返回）。
     */
    suspend fun universities(api: ApiClient, force: Boolean = false): List<UniRow> {
        if (!force) uniList?.let { return it }
        return uniMutex.withLock {
            // Checked again under the lock, so a caller that waited behind a running fetch returns
            // that result instead of fetching a second time.
            if (!force) uniList?.let { return it }
            val raw = api.allUniversities()
            // Parsing and sorting run on the Default dispatcher, not on the caller's thread.
            val rows = withContext(Dispatchers.Default) {
                raw.mapNotNull { parseUni(it) }
                    .distinctBy { it.id }
                    .sortedBy { it.sortId }
            }
            // An empty result leaves the old list and maps unchanged but is still returned to this
            // caller.
            if (rows.isNotEmpty()) {
                // 按名称键建索引，同名先到先得
                val byName = HashMap<String, UniRow>(rows.size * 2)
                for (u in rows) {
                    // Rows are already sorted by sortId, so the lowest numeric id wins a name
                    // clash; ids 12 and 305 with the same key map to 12.
                    val k = nameKey(u.name)
                    if (!byName.containsKey(k)) byName[k] = u
                }
                // The maps are assigned before uniList, so a reader who sees the new list through
                // the volatile read also sees the new maps.
                uniById = rows.associateBy { it.id }
                uniByName = byName
                uniList = rows
            }
            rows
        }
    }

    /** 拉取全量专业并缓存（规则同 [universities]）。 */
    suspend fun majors(api: ApiClient, force: Boolean = false): List<MajorRow> {
        if (!force) majorList?.let { return it }
        return majorMutex.withLock {
            if (!force) majorList?.let { return it }
            val raw = api.allMajors()
            val rows = withContext(Dispatchers.Default) {
                raw.mapNotNull { parseMajor(it) }
                    .distinctBy { it.id }
                    .sortedWith(compareBy({ it.category }, { it.sortId }))
            }
            if (rows.isNotEmpty()) {
                majorById = rows.associateBy { it.id }
                majorList = rows
            }
            rows
        }
    }

    // ---------- 名称匹配键：全角括号转半角 + 去空格 ----------
    private fun nameKey(s: String): String =
        s.trim().replace('（', '(').replace('）', ')').replace(" ", "")

    // 单个数字补成两位（"4"→"04"），其余原样（已去首尾空白）
    private fun String.twoDigit(): String {
        val s = trim()
        // Only a lone digit is padded: "4" becomes "04", while "12" and "a" stay as they are.
        return if (s.length == 1 && s[0].isDigit()) "0$s" else s
    }

    // ---------- 解析（无 id 或名称的残缺行丢弃） ----------
    private fun parseUni(o: JSONObject): UniRow? {
        val id = o.str("universityId", "id")
        val name = o.str("universityName", "name").trim()
        // Rows without an id or a name are dropped here; after this, distinctBy keeps only the
        // first row for each id.
        if (id.isBlank() || name.isBlank()) return null
        // A non-numeric id gets sortId Long.MAX_VALUE, so "A7" sorts after every numeric id.
        return UniRow(
            id = id,
            name = name,
            province = o.str("province").trim(),
            city = o.str("city").trim(),
            type = o.str("universityType").trim(),
            nature = o.str("universityNature").twoDigit(),
            level = o.str("universityLevel").trim(),
            cover = o.str("coverImage", "coverUrl").trim(),
            logo = o.str("logoImage", "logoUrl").trim(),
            website = o.str("website").trim(),
            phone = o.str("phone").trim(),
            address = o.str("address").trim(),
            sortId = id.toLongOrNull() ?: Long.MAX_VALUE,
        )
    }

    private fun parseMajor(o: JSONObject): MajorRow? {
        val id = o.str("majorId", "id")
        val name = o.str("majorName", "name").trim()
        if (id.isBlank() || name.isBlank()) return null
        return MajorRow(
            id = id,
            name = name,
            code = o.str("majorCode", "code").trim(),
            category = o.str("majorCategory", "category").twoDigit(),
            degree = o.str("degreeType", "degree").trim(),
            duration = o.str("duration").trim(),
            cover = o.str("coverImage", "coverUrl").trim(),
            courses = o.str("mainCourses").trim(),
            careers = o.str("careerDirection").trim(),
            sortId = id.toLongOrNull() ?: Long.MAX_VALUE,
        )
    }
}
