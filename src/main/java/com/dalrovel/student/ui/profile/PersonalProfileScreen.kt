package com.dalrovel.student.ui.profile

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.theme.GlassPrimaryButton
import com.dalrovel.student.ui.theme.GlassTopBar
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** 个人资料表单（与服务端 student/stage-profile/personal 字段同名）。 */
internal data class ProfileForm(
    val realName: String = "",
    val gender: String = "",
    val birthday: String = "",
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val address: String = "",
    val school: String = "",
    val grade: String = "",
    val className: String = "",
    val hobbies: List<String> = emptyList(),
    val email: String = "",
    val guardianName: String = "",
    val parentPhone: String = "",
    val bio: String = "",
    val avatar: String = "",
)

/** 省市区联动选项。 */
internal data class ProfileLookups(
    val provinces: List<String> = emptyList(),
    val cities: List<String> = emptyList(),
    val districts: List<String> = emptyList(),
)

private val HOBBIES = listOf("运动", "音乐", "阅读", "绘画", "编程", "科学实验", "写作", "棋类", "舞蹈", "手工", "摄影", "志愿服务")

/**
 * 个人资料：加载、编辑（地区联动选择、兴趣、头像）并保存；入口可进实名认证。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PersonalProfileScreen(
    api: ApiClient,
    onBack: () -> Unit,
    onRealName: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val form = remember { mutableStateOf(ProfileForm()) }
    val lookups = remember { mutableStateOf(ProfileLookups()) }
    val loading = remember { mutableStateOf(true) }
    val saving = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val verified = remember { mutableStateOf(false) }
    val missing = remember { mutableStateOf<List<String>>(emptyList()) }
    val customHobby = remember { mutableStateOf("") }
    // 正在选择的字段："province" / "city" / "district" / "gender"
    val choosing = remember { mutableStateOf<String?>(null) }

    fun update(f: ProfileForm) {
        form.value = f
        missing.value = missingFields(f)
    }

    LaunchedEffect(Unit) {
        loading.value = true
        runCatching {
            val data = api.personalProfile()
            val p = data.optJSONObject("profile") ?: data
            verified.value = p.optBoolean("realnameVerified") || data.optBoolean("realnameVerified")
            update(formFrom(p))
            lookups.value = ProfileLookups(provinces = namesOf(api.regions()))
            if (form.value.province.isNotBlank()) {
                lookups.value = lookups.value.copy(cities = namesOf(api.regions(form.value.province)))
            }
            if (form.value.city.isNotBlank()) {
                lookups.value = lookups.value.copy(districts = namesOf(api.regions(form.value.province, form.value.city)))
            }
        }.onFailure { error.value = it.message ?: localize(context, "加载失败") }
        loading.value = false
    }

    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) scope.launch {
            runCatching {
                val bytes = withContext(Dispatchers.IO) {
                    context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                        ?: throw IllegalStateException(localize(context, "无法读取文件"))
                }
                val r = api.uploadPersonalAvatar(bytes, "avatar.jpg", context.contentResolver.getType(uri) ?: "image/jpeg")
                val url = r.optStringOrEmpty("url").ifBlank { r.optStringOrEmpty("avatar") }
                if (url.isNotBlank()) update(form.value.copy(avatar = url))
            }.onFailure { Toast.makeText(context, it.message ?: localize(context, "保存失败"), Toast.LENGTH_SHORT).show() }
        }
    }

    fun save() {
        saving.value = true
        scope.launch {
            runCatching { api.savePersonalProfile(bodyOf(form.value)) }
                .onSuccess { Toast.makeText(context, localize(context, "资料已保存"), Toast.LENGTH_SHORT).show() }
                .onFailure { Toast.makeText(context, it.message ?: localize(context, "保存失败"), Toast.LENGTH_SHORT).show() }
            saving.value = false
        }
    }

    // 省市区：选上级后拉取下级并清空下级已选
    fun choose(field: String, value: String) {
        val f = form.value
        when (field) {
            "gender" -> update(f.copy(gender = value))
            "province" -> {
                update(f.copy(province = value, city = "", district = ""))
                lookups.value = lookups.value.copy(cities = emptyList(), districts = emptyList())
                scope.launch {
                    runCatching { lookups.value = lookups.value.copy(cities = namesOf(api.regions(value)), districts = emptyList()) }
                        .onFailure { Toast.makeText(context, it.message ?: localize(context, "加载失败"), Toast.LENGTH_SHORT).show() }
                }
            }
            "city" -> {
                update(f.copy(city = value, district = ""))
                lookups.value = lookups.value.copy(districts = emptyList())
                scope.launch {
                    runCatching { lookups.value = lookups.value.copy(districts = namesOf(api.regions(f.province, value))) }
                        .onFailure { Toast.makeText(context, it.message ?: localize(context, "加载失败"), Toast.LENGTH_SHORT).show() }
                }
            }
            "district" -> update(f.copy(district = value))
        }
        choosing.value = null
    }

    Column(Modifier.fillMaxSize().background(LocalAppearancePalette.current.pageBrush)) {
        GlassTopBar(title = localize(context, "个人资料"), onBack = onBack)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            error.value?.let { Text(it, color = ZybColors.danger, fontSize = 13.sp) }
            if (missing.value.isNotEmpty() && !loading.value) {
                LuxSurface(Modifier.fillMaxWidth()) {
                    PersonalProfileMissingContent(context, missing)(this)
                }
            }
            // 头像 + 实名状态
            LuxSurface(Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier.size(64.dp).clip(CircleShape).background(ZybColors.avatarBrush).clickable { avatarPicker.launch("image/*") },
                        contentAlignment = Alignment.Center,
                    ) {
                        if (form.value.avatar.isNotBlank()) {
                            AsyncImage(model = form.value.avatar, contentDescription = null, modifier = Modifier.size(64.dp))
                        } else {
                            Icon(Icons.Default.Person, contentDescription = null, tint = Color.White, modifier = Modifier.size(36.dp))
                        }
                    }
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        Text(form.value.realName.ifBlank { localize(context, "完善资料") }, fontWeight = FontWeight.Bold, color = ZybColors.textPrimary)
                        Text(
                            localize(context, if (verified.value) "已实名" else "未实名") + " · " + localize(context, "实名认证"),
                            color = if (verified.value) ZybColors.green else ZybColors.primary,
                            fontSize = 13.sp,
                            modifier = Modifier.clickable(onClick = onRealName),
                        )
                    }
                }
            }
            ProfileSection(localize(context, "基本信息")) {
                ProfileField(context, "姓名", form.value.realName) { update(form.value.copy(realName = it.take(30))) }
                ProfilePickField(context, "性别", form.value.gender.let { if (it.isBlank()) "" else localize(context, it) }) { choosing.value = "gender" }
                ProfileField(context, "生日", form.value.birthday, hint = "格式：2008-06-01") { update(form.value.copy(birthday = it.take(10))) }
            }
            ProfileSection(localize(context, "所在地区")) {
                ProfilePickField(context, "省份", form.value.province) { choosing.value = "province" }
                ProfilePickField(context, "城市", form.value.city) {
                    if (form.value.province.isBlank()) Toast.makeText(context, localize(context, "请先选择省份"), Toast.LENGTH_SHORT).show()
                    else choosing.value = "city"
                }
                ProfilePickField(context, "区县", form.value.district) {
                    if (form.value.city.isBlank()) Toast.makeText(context, localize(context, "请先选择城市"), Toast.LENGTH_SHORT).show()
                    else choosing.value = "district"
                }
                ProfileField(context, "详细地址", form.value.address) { update(form.value.copy(address = it.take(100))) }
            }
            ProfileSection(localize(context, "学校信息")) {
                ProfileField(context, "学校", form.value.school) { update(form.value.copy(school = it.take(50))) }
                ProfileField(context, "年级", form.value.grade) { update(form.value.copy(grade = it.take(20))) }
                ProfileField(context, "班级", form.value.className) { update(form.value.copy(className = it.take(20))) }
            }
            ProfileSection(localize(context, "兴趣与联系")) {
                Text(localize(context, "兴趣爱好"), fontSize = 13.sp, color = ZybColors.textSecondary)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    (HOBBIES + form.value.hobbies.filterNot { it in HOBBIES }).forEach { h ->
                        val on = h in form.value.hobbies
                        FilterChip(
                            selected = on,
                            onClick = { update(form.value.copy(hobbies = if (on) form.value.hobbies - h else form.value.hobbies + h)) },
                            label = { Text(localize(context, h)) },
                        )
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        customHobby.value,
                        { customHobby.value = it.take(12) },
                        label = { Text(localize(context, "自定义爱好")) },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                    TextButton(onClick = {
                        val h = customHobby.value.trim()
                        if (h.isNotEmpty() && h !in form.value.hobbies) update(form.value.copy(hobbies = form.value.hobbies + h))
                        customHobby.value = ""
                    }) { Text(localize(context, "添加")) }
                }
                ProfileField(context, "邮箱", form.value.email) { update(form.value.copy(email = it.trim().take(60))) }
                ProfileField(context, "监护人姓名", form.value.guardianName) { update(form.value.copy(guardianName = it.take(30))) }
                ProfileField(context, "家长手机号", form.value.parentPhone) { update(form.value.copy(parentPhone = it.filter { c -> c.isDigit() }.take(11))) }
                ProfileField(context, "个人简介", form.value.bio, singleLine = false) { update(form.value.copy(bio = it.take(300))) }
            }
            GlassPrimaryButton(
                localize(context, if (saving.value) "保存中…" else "保存资料"),
                { save() },
                Modifier.fillMaxWidth(),
                enabled = !saving.value && !loading.value,
                loading = saving.value,
            )
        }
    }

    choosing.value?.let { field ->
        val items = when (field) {
            "gender" -> listOf("男", "女")
            "province" -> lookups.value.provinces
            "city" -> lookups.value.cities
            else -> lookups.value.districts
        }
        ChoiceDialog(
            title = localize(context, if (field == "gender") "性别" else "请选择"),
            items = items,
            onChoose = { choose(field, it) },
            onDismiss = { choosing.value = null },
        )
    }
}

@Composable
private fun ProfileSection(title: String, content: @Composable () -> Unit) {
    LuxSurface(Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, fontWeight = FontWeight.Bold, color = ZybColors.textPrimary)
            content()
        }
    }
}

@Composable
private fun ProfileField(
    context: Context,
    label: String,
    value: String,
    hint: String = "",
    singleLine: Boolean = true,
    onChange: (String) -> Unit,
) {
    OutlinedTextField(
        value,
        onChange,
        label = { Text(localize(context, label)) },
        placeholder = if (hint.isNotBlank()) ({ Text(localize(context, hint)) }) else null,
        singleLine = singleLine,
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun ProfilePickField(context: Context, label: String, value: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(localize(context, label), color = ZybColors.textSecondary, modifier = Modifier.weight(1f))
        Text(value.ifBlank { localize(context, "请选择") }, color = if (value.isBlank()) ZybColors.textMuted else ZybColors.textPrimary)
    }
}

/** 字符串选择框。 */
@Composable
internal fun ChoiceDialog(title: String, items: List<String>, onChoose: (String) -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(localize(LocalContext.current, "取消")) } },
        title = { Text(title) },
        text = {
            LazyColumn(Modifier.heightIn(max = 360.dp)) {
                items(
                    items.size,
                    key = ChoiceDialogKeyFunction({ it }, items),
                    contentType = ChoiceDialogContentTypeFunction(ChoiceDialogNoContentType, items),
                ) { i -> ChoiceDialogItemContent(items, onChoose)(this, i) }
            }
        },
    )
}

// 未填的必填项（显示名）
private fun missingFields(f: ProfileForm): List<String> = listOfNotNull(
    "姓名".takeIf { f.realName.isBlank() },
    "性别".takeIf { f.gender.isBlank() },
    "生日".takeIf { f.birthday.isBlank() },
    "省份".takeIf { f.province.isBlank() },
    "城市".takeIf { f.city.isBlank() },
    "学校".takeIf { f.school.isBlank() },
    "年级".takeIf { f.grade.isBlank() },
)

private fun formFrom(p: JSONObject): ProfileForm {
    val hobbies = p.optJSONArray("hobbies")?.let { a -> List(a.length()) { a.optString(it) } }
        ?: p.optStringOrEmpty("hobbies").split(',', '，', '、').map { it.trim() }.filter { it.isNotEmpty() }
    return ProfileForm(
        realName = p.optStringOrEmpty("realName").ifBlank { p.optStringOrEmpty("name") },
        gender = p.optStringOrEmpty("gender"),
        birthday = p.optStringOrEmpty("birthday"),
        province = p.optStringOrEmpty("province"),
        city = p.optStringOrEmpty("city"),
        district = p.optStringOrEmpty("district"),
        address = p.optStringOrEmpty("address"),
        school = p.optStringOrEmpty("school"),
        grade = p.optStringOrEmpty("grade"),
        className = p.optStringOrEmpty("className"),
        hobbies = hobbies,
        email = p.optStringOrEmpty("email"),
        guardianName = p.optStringOrEmpty("guardianName"),
        parentPhone = p.optStringOrEmpty("parentPhone"),
        bio = p.optStringOrEmpty("bio"),
        avatar = p.optStringOrEmpty("avatar"),
    )
}

private fun bodyOf(f: ProfileForm): JSONObject = JSONObject()
    .put("realName", f.realName).put("gender", f.gender).put("birthday", f.birthday)
    .put("province", f.province).put("city", f.city).put("district", f.district).put("address", f.address)
    .put("school", f.school).put("grade", f.grade).put("className", f.className)
    .put("hobbies", JSONArray(f.hobbies)).put("email", f.email).put("guardianName", f.guardianName)
    .put("parentPhone", f.parentPhone).put("bio", f.bio).put("avatar", f.avatar)

// 地区接口：list / provinces / cities / districts 任一数组，元素为字符串或带 name 的对象
private fun namesOf(data: JSONObject): List<String> {
    val arr = listOf("list", "provinces", "cities", "districts", "data").firstNotNullOfOrNull { data.optJSONArray(it) }
        ?: return emptyList()
    return List(arr.length()) { i -> arr.optJSONObject(i)?.optStringOrEmpty("name") ?: arr.optString(i) }.filter { it.isNotBlank() }
}
