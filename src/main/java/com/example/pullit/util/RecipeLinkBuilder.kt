package com.example.pullit.util

import java.net.URI

/**
 * Links to a recipe on the app's web host: <web host>/recipes/<id>. The web host is the setting
 * (system property) pullit.web.url; without it there is no recipe link.
 */
object RecipeLinkBuilder {
    const val WEB_URL_PROPERTY = "pullit.web.url"
    private const val RECIPES_PATH = "recipes"

    private val webUrl: String?
        get() = System.getProperty(WEB_URL_PROPERTY)?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }

    fun detailUrl(recipeId: String): String? {
        val base = webUrl ?: return null
        if (recipeId.isBlank()) return null
        return "$base/$RECIPES_PATH/$recipeId"
    }

    /** The recipe id of a link of the form <web host>/recipes/<id>, or null for any other link. */
    fun parseRecipeIdFromUri(uri: String): String? {
        val base = runCatching { URI(webUrl ?: return null) }.getOrNull() ?: return null
        val link = runCatching { URI(uri.trim()) }.getOrNull() ?: return null
        if (!link.host.equals(base.host, ignoreCase = true) || link.port != base.port) return null
        val segments = link.path.orEmpty().split('/').filter { it.isNotEmpty() }
        if (segments.size != 2 || segments[0] != RECIPES_PATH) return null
        return segments[1].takeIf { it.isNotBlank() }
    }
}
