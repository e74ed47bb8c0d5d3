/*
 * Holds one activity event of a shared cookbook, decoded through kotlinx.serialization from
 * snake_case keys. Two computed properties are rebuilt on each access: createdAt becomes epoch
 * milliseconds, and eventType, actorName and recipeTitle become one line of text in the language
 * that AppLanguage.resolved names.
 */
package com.example.pullit.service

import com.example.pullit.util.AppLanguage
import java.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SharedCookbookActivity(
    val id: String,
    @SerialName("cookbook_id")
    val cookbookId: String,
    @SerialName("actor_user_id")
    val actorUserId: String? = null,
    @SerialName("actor_name")
    val actorName: String,
    @SerialName("event_type")
    val eventType: SharedCookbookActivityType,
    @SerialName("recipe_id")
    val recipeId: String? = null,
    @SerialName("recipe_title")
    val recipeTitle: String? = null,
    @SerialName("created_at")
    val createdAt: String
) {
    /**
     * Gives null instead of throwing when the text can't be parsed. For example, "10:00:00+00"
     * preceded by a space-separated date becomes a "T"-joined timestamp ending "+00:00".
     */
    val createdAtEpochMillis: Long?
        get() = runCatching {
            // A two-digit offset such as "+00" gets a ":00" suffix so that
            // Instant.parse accepts it.
            Instant
                .parse(createdAt.replace(' ', 'T').replace(Regex("\\+(\\d{2})$"), "+$1:00"))
                .toEpochMilli()
        }.getOrNull()

    val message: String
        get() {
            // Only the recipe events use this fallback, which applies when recipeTitle is null.
            val recipe = recipeTitle ?: when (AppLanguage.resolved) {
                "zh-Hant" -> "食譜"
                "zh" -> "食谱"
                else -> "a recipe"
            }
            // Order matters: for each event type the "zh" and "zh-Hant" branches come before the
            // English one, because the English branch doesn't check the language and would
            // otherwise catch Chinese users. Any value other than "zh" or "zh-Hant" gets English.
            return when {
                AppLanguage.resolved == "zh" &&
                    eventType == SharedCookbookActivityType.MEMBER_JOINED ->
                    "$actorName 加入了这个食谱书"
                AppLanguage.resolved == "zh-Hant" &&
                    eventType == SharedCookbookActivityType.MEMBER_JOINED ->
                    "$actorName 加入了這個食譜書"
                eventType == SharedCookbookActivityType.MEMBER_JOINED ->
                    "$actorName joined this cookbook"
                AppLanguage.resolved == "zh" &&
                    eventType == SharedCookbookActivityType.MEMBER_LEFT ->
                    "$actorName 离开了这个食谱书"
                AppLanguage.resolved == "zh-Hant" &&
                    eventType == SharedCookbookActivityType.MEMBER_LEFT ->
                    "$actorName 離開了這個食譜書"
                eventType == SharedCookbookActivityType.MEMBER_LEFT ->
                    "$actorName left this cookbook"
                // The Chinese recipe texts wrap the title in corner brackets, while the English
                // ones use curly quotes.
                AppLanguage.resolved == "zh" &&
                    eventType == SharedCookbookActivityType.RECIPE_ADDED ->
                    "$actorName 添加了「$recipe」"
                AppLanguage.resolved == "zh-Hant" &&
                    eventType == SharedCookbookActivityType.RECIPE_ADDED ->
                    "$actorName 添加了「$recipe」"
                eventType == SharedCookbookActivityType.RECIPE_ADDED ->
                    "$actorName added “$recipe”"
                AppLanguage.resolved == "zh" &&
                    eventType == SharedCookbookActivityType.RECIPE_REMOVED ->
                    "$actorName 移除了「$recipe」"
                // The else branch below gives the English RECIPE_REMOVED text.
                AppLanguage.resolved == "zh-Hant" &&
                    eventType == SharedCookbookActivityType.RECIPE_REMOVED ->
                    "$actorName 移除了「$recipe」"
                else -> "$actorName removed “$recipe”"
            }
        }
}
