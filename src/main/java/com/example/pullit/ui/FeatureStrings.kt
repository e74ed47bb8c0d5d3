/*
 * Holds the user-facing text for five app features in three fixed tables: English, simplified
 * Chinese and traditional Chinese. forLanguage maps an AppLanguage to one of these tables, and it
 * looks at the device locale only when the setting is SYSTEM. rememberFeatureStrings reads the
 * language setting from AppSettings as Compose state, so composables that use it recompose with
 * the new table when the setting changes. The tables are built once in the companion, and each
 * call hands back one of those same three instances. They hold only fixed strings and formatting
 * lambdas, so nothing in them changes after construction.
 */
package com.example.pullit.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import com.example.pullit.data.AppLanguage
import com.example.pullit.data.AppSettings
import java.util.Locale

/**
 * One full set of feature texts for one language, grouped by feature. Callers reach a text through
 * two property steps, such as strings.cookingLog.title or strings.officialCookbooks.summary(12, 3,
 * 2, true).
 */
data class FeatureStrings(
    val scope: ScopeStrings,
    val sharedSpace: SharedSpaceStrings,
    val membershipSeats: MembershipSeatStrings,
    val cookingLog: CookingLogStrings,
    val officialCookbooks: OfficialCookbookStrings,
) {
    /**
     * The three tables are private vals of the companion, so outside code can reach them only
     * through forLanguage. Adding a language therefore means adding a table here and a branch in
     * forLanguage.
     */
    companion object {
        /**
         * The when is used as an expression with no else branch, so it compiles only if it covers
         * every AppLanguage entry. A new entry in AppLanguage will fail to compile here until it
         * gets its own branch.
         */
        fun forLanguage(language: AppLanguage): FeatureStrings {
            return when (language) {
                AppLanguage.SYSTEM -> {
                    // The default locale is read on every call and never cached, so a changed
                    // system language takes effect the next time forLanguage runs.
                    val locale = Locale.getDefault()
                    // Only the language code "zh" leads to a Chinese table. Every other system
                    // language falls back to EN, including languages that have no table here.
                    if (locale.language == "zh") {
                        val script = locale.script
                        val country = locale.country
                        // The three checks are combined with OR, so any one of them selects
                        // traditional. zh-Hant-SG matches on script, and zh-TW matches on country.
                        // zh-Hans-HK also gets traditional, because the HK country check wins over
                        // the Hans script. zh-CN and zh-SG get simplified.
                        if (script == "Hant" || country == "TW" || country == "HK" || country == "MO") {
                            // A traditional-Chinese system locale gives the same instance that an
                            // explicit TRADITIONAL_CHINESE setting gives.
                            ZH_HANT
                        } else {
                            ZH
                        }
                    } else {
                        // The non-Chinese fallback gives the same English table as an explicit
                        // ENGLISH setting.
                        EN
                    }
                }
                // The explicit choices ignore the device locale completely. For example, CHINESE
                // gives simplified text even on a device set to zh-TW.
                AppLanguage.CHINESE -> ZH
                AppLanguage.TRADITIONAL_CHINESE -> ZH_HANT
                AppLanguage.ENGLISH -> EN
            }
        }

        /**
         * English table. The three tables must fill every field, and they list the fields in the
         * same order so they can be compared side by side. The formatting lambdas build their text
         * from arguments. choosePhotos(0) gives "Choose 0-3 photos" and choosePhotos(2)
         * gives "2 photos selected". summary(12, 3, 2, true) gives "12 recipes · 3 imported ·
         * 2 selected". With hasImportedCopy false, the imported count is dropped: "12 recipes · 2
         * selected". The 3-photo cap appears only in the text; nothing here enforces it.
         * shareTemplate puts the invite code on the first line and the link on the next one.
         */
        private val EN = FeatureStrings(
            scope = ScopeStrings(
                personal = "Personal",
                shared = "Shared",
            ),
            sharedSpace = SharedSpaceStrings(
                cancel = "Cancel",
                ok = "OK",
                title = "Shared Space",
                subtitle = "Share meal plans, recipes, and grocery lists with family or friends.",
                operationFailed = "Operation failed",
                create = "Create shared space",
                haveInviteCode = "Have an invite code?",
                join = "Join",
                inviteCode = "Invite code",
                copied = "Copied",
                copy = "Copy",
                share = "Share",
                shareTemplate = { inviteCode, link ->
                    "Join my Pullit shared space with invite code: $inviteCode\n$link"
                },
                members = "Members",
                owner = "Owner",
                member = "Member",
                planDuo = "Duo",
                planFamily = "Family",
                leaveTitle = "Leave shared space?",
                leaveMessage = "Shared local plan data will be removed from this device.",
                leave = "Leave shared space",
                dissolveTitle = "Dissolve shared space?",
                dissolveMessage = "All members will lose access to this shared space.",
                dissolve = "Dissolve shared space",
            ),
            membershipSeats = MembershipSeatStrings(
                cancel = "Cancel",
                ok = "OK",
                manageTitle = "Membership Seats",
                title = "Duo / Family Membership",
                subtitle = "Invite members to share paid membership entitlement. Shared cookbooks and plans stay separate.",
                operationFailed = "Operation failed",
                joinIntro = "Buy a Duo or Family plan, or join with an invite code from the buyer.",
                enterInviteCode = "Enter membership invite code",
                join = "Join",
                inviteCode = "Invite code",
                copied = "Copied",
                copy = "Copy",
                share = "Share",
                shareTemplate = { inviteCode ->
                    "Join my Pullit Duo/Family membership with invite code: $inviteCode"
                },
                members = "Members",
                remove = "Remove",
                leave = "Leave membership group",
                planDuo = "Duo",
                planFamily = "Family",
                tierMonthly = "Monthly",
                tierAnnual = "Annual",
                tierLifetime = "Lifetime",
                buyer = "Buyer",
                member = "Member",
            ),
            cookingLog = CookingLogStrings(
                title = "Cooking Log",
                addLog = "Log this cook",
                emptyMessage = "After cooking this recipe, save photos, notes, and adjustments for next time.",
                viewHistory = "View full history",
                choosePhotos = { count ->
                    if (count == 0) "Choose 0-3 photos" else "$count photos selected"
                },
                photoLimitReached = "You can select up to 3 photos",
                noteLabel = "Notes, what failed, or flavor adjustments",
                reminderLabel = "Reminder for next time",
                actualMinutesLabel = "Actual time (minutes, optional)",
                actualServings = { servings -> "Actual servings: $servings" },
                save = "Save",
                cancel = "Cancel",
                done = "Done",
                historyEmpty = "No cooking logs yet",
                failed = "Failed",
                ok = "OK",
                success = "Success",
                minutes = { value -> "$value min" },
                servings = { value -> "$value servings" },
            ),
            officialCookbooks = OfficialCookbookStrings(
                title = "Official Picks",
                empty = "No official picks yet",
                loadFailed = "Load failed",
                importFailed = "Import failed",
                selectAtLeastOne = "Select at least one recipe",
                open = "Open",
                addSelected = "Add selected",
                importSelected = "Import selected",
                deselectAll = "Deselect all",
                selectAll = "Select all",
                imported = "Imported",
                summary = { recipeCount, importedCount, selectedCount, hasImportedCopy ->
                    if (hasImportedCopy) {
                        "$recipeCount recipes · $importedCount imported · $selectedCount selected"
                    } else {
                        "$recipeCount recipes · $selectedCount selected"
                    }
                },
            ),
        )

        /**
         * Simplified Chinese table, returned for AppLanguage.CHINESE and for Chinese system
         * locales not matched as traditional. The numbers are separated from the Chinese words by
         * spaces, so summary(12, 3, 2, true) gives "12 道菜 · 已导入 3 · 已选 2". The photo label
         * uses a fixed measure word, so no plural handling is needed.
         */
        private val ZH = FeatureStrings(
            scope = ScopeStrings(
                personal = "个人",
                shared = "共享",
            ),
            sharedSpace = SharedSpaceStrings(
                cancel = "取消",
                ok = "好",
                title = "共享计划",
                subtitle = "和家人朋友共享膳食计划、菜谱和采购清单。",
                operationFailed = "操作失败",
                create = "创建共享计划",
                haveInviteCode = "有邀请码？",
                join = "加入",
                inviteCode = "邀请码",
                copied = "已复制",
                copy = "复制",
                share = "分享",
                shareTemplate = { inviteCode, link ->
                    "加入我的谱提共享计划，邀请码：$inviteCode\n$link"
                },
                members = "成员",
                owner = "创建者",
                member = "成员",
                planDuo = "双人",
                planFamily = "家庭",
                leaveTitle = "退出共享计划？",
                leaveMessage = "退出后会移除本机共享计划数据。",
                leave = "退出共享计划",
                dissolveTitle = "解散共享计划？",
                dissolveMessage = "所有成员都会失去这个共享计划。",
                dissolve = "解散共享计划",
            ),
            membershipSeats = MembershipSeatStrings(
                cancel = "取消",
                ok = "好",
                manageTitle = "会员席位",
                title = "双人/家庭会员",
                subtitle = "邀请成员共享付费会员权益；共享食谱书和共享计划彼此独立。",
                operationFailed = "操作失败",
                joinIntro = "购买双人/家庭会员，或使用购买者给你的邀请码加入。",
                enterInviteCode = "输入会员邀请码",
                join = "加入",
                inviteCode = "邀请码",
                copied = "已复制",
                copy = "复制",
                share = "分享",
                shareTemplate = { inviteCode ->
                    "用邀请码加入我的谱提双人/家庭会员：$inviteCode"
                },
                members = "成员",
                remove = "移除",
                leave = "退出会员组",
                planDuo = "双人",
                planFamily = "家庭",
                tierMonthly = "月会员",
                tierAnnual = "年会员",
                tierLifetime = "终身",
                buyer = "购买者",
                member = "成员",
            ),
            cookingLog = CookingLogStrings(
                title = "料理记录",
                addLog = "记录这次",
                emptyMessage = "做完这道菜后，记录成品照、心得和下次调整。",
                viewHistory = "查看完整历史",
                choosePhotos = { count ->
                    if (count == 0) "选择 0-3 张照片" else "已选择 $count 张"
                },
                photoLimitReached = "最多只能选择 3 张照片",
                noteLabel = "心得、失败原因、口味调整",
                reminderLabel = "下次提醒",
                actualMinutesLabel = "实际耗时（分钟，可选）",
                actualServings = { servings -> "实际份量 $servings 人份" },
                save = "保存",
                cancel = "取消",
                done = "完成",
                historyEmpty = "还没有料理记录",
                failed = "翻车",
                ok = "一般",
                success = "成功",
                minutes = { value -> "$value 分钟" },
                servings = { value -> "$value 人份" },
            ),
            officialCookbooks = OfficialCookbookStrings(
                title = "官方推荐",
                empty = "暂无官方推荐",
                loadFailed = "加载失败",
                importFailed = "导入失败",
                selectAtLeastOne = "请至少选择一道食谱",
                open = "打开",
                addSelected = "添加选中",
                importSelected = "导入选中",
                deselectAll = "取消全选",
                selectAll = "全选",
                imported = "已导入",
                summary = { recipeCount, importedCount, selectedCount, hasImportedCopy ->
                    if (hasImportedCopy) {
                        "$recipeCount 道菜 · 已导入 $importedCount · 已选 $selectedCount"
                    } else {
                        "$recipeCount 道菜 · 已选 $selectedCount"
                    }
                },
            ),
        )

        /**
         * Traditional Chinese table, returned for AppLanguage.TRADITIONAL_CHINESE and for system
         * locales matched as traditional. It follows ZH field by field, but it uses traditional
         * characters and sometimes a different word, such as 儲存 for save, 匯入 for import and 開啟 for
         * open. summary(12, 3, 2, true) gives "12 道菜 · 已匯入 3 · 已選 2", and with hasImportedCopy
         * false it gives "12 道菜 · 已選 2". The 3-photo limit appears only in the text here as well,
         * and the shared-space share text still puts the link on its own line after the invite
         * code.
         */
        private val ZH_HANT = FeatureStrings(
            scope = ScopeStrings(
                personal = "個人",
                shared = "共享",
            ),
            sharedSpace = SharedSpaceStrings(
                cancel = "取消",
                ok = "好",
                title = "共享計劃",
                subtitle = "和家人朋友共享膳食計劃、食譜和採購清單。",
                operationFailed = "操作失敗",
                create = "建立共享計劃",
                haveInviteCode = "有邀請碼？",
                join = "加入",
                inviteCode = "邀請碼",
                copied = "已複製",
                copy = "複製",
                share = "分享",
                shareTemplate = { inviteCode, link ->
                    "加入我的譜提共享計劃，邀請碼：$inviteCode\n$link"
                },
                members = "成員",
                owner = "建立者",
                member = "成員",
                planDuo = "雙人",
                planFamily = "家庭",
                leaveTitle = "退出共享計劃？",
                leaveMessage = "退出後會移除本機共享計劃資料。",
                leave = "退出共享計劃",
                dissolveTitle = "解散共享計劃？",
                dissolveMessage = "所有成員都會失去這個共享計劃。",
                dissolve = "解散共享計劃",
            ),
            membershipSeats = MembershipSeatStrings(
                cancel = "取消",
                ok = "好",
                manageTitle = "會員席位",
                title = "雙人/家庭會員",
                subtitle = "邀請成員共享付費會員權益；共享食譜書和共享計劃彼此獨立。",
                operationFailed = "操作失敗",
                joinIntro = "購買雙人/家庭會員，或使用購買者給你的邀請碼加入。",
                enterInviteCode = "輸入會員邀請碼",
                join = "加入",
                inviteCode = "邀請碼",
                copied = "已複製",
                copy = "複製",
                share = "分享",
                shareTemplate = { inviteCode ->
                    "用邀請碼加入我的譜提雙人/家庭會員：$inviteCode"
                },
                members = "成員",
                remove = "移除",
                leave = "退出會員組",
                planDuo = "雙人",
                planFamily = "家庭",
                tierMonthly = "月會員",
                tierAnnual = "年會員",
                tierLifetime = "終身",
                buyer = "購買者",
                member = "成員",
            ),
            cookingLog = CookingLogStrings(
                title = "料理記錄",
                addLog = "記錄這次",
                emptyMessage = "做完這道菜後，記錄成品照、心得和下次調整。",
                viewHistory = "查看完整歷史",
                choosePhotos = { count ->
                    if (count == 0) "選擇 0-3 張照片" else "已選擇 $count 張"
                },
                photoLimitReached = "最多只能選擇 3 張照片",
                noteLabel = "心得、失敗原因、口味調整",
                reminderLabel = "下次提醒",
                actualMinutesLabel = "實際耗時（分鐘，可選）",
                actualServings = { servings -> "實際份量 $servings 人份" },
                save = "儲存",
                cancel = "取消",
                done = "完成",
                historyEmpty = "還沒有料理記錄",
                failed = "翻車",
                ok = "一般",
                success = "成功",
                minutes = { value -> "$value 分鐘" },
                servings = { value -> "$value 人份" },
            ),
            officialCookbooks = OfficialCookbookStrings(
                title = "官方推薦",
                empty = "暫無官方推薦",
                loadFailed = "載入失敗",
                importFailed = "匯入失敗",
                selectAtLeastOne = "請至少選擇一道食譜",
                open = "開啟",
                addSelected = "新增選取",
                importSelected = "匯入選取",
                deselectAll = "取消全選",
                selectAll = "全選",
                imported = "已匯入",
                summary = { recipeCount, importedCount, selectedCount, hasImportedCopy ->
                    if (hasImportedCopy) {
                        "$recipeCount 道菜 · 已匯入 $importedCount · 已選 $selectedCount"
                    } else {
                        "$recipeCount 道菜 · 已選 $selectedCount"
                    }
                },
            ),
        )
    }
}

@Composable
fun rememberFeatureStrings(): FeatureStrings {
    // Gives the Android context that AppSettings.getInstance needs to reach the stored language
    // setting.
    val context = LocalContext.current
    // collectAsState with no initial value is the StateFlow form, so the first composition already
    // sees the current language. The by delegate reads that state, so a new emitted language
    // recomposes this caller and produces the matching table.
    val language by AppSettings.getInstance(context).language.collectAsState()
    // Changing the setting to SYSTEM resolves through the device locale. While the setting stays
    // SYSTEM, a later change of device locale is picked up only when something else causes a
    // recomposition.
    return FeatureStrings.forLanguage(language)
}
