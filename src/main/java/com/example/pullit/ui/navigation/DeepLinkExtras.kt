package com.example.pullit.ui.navigation

import android.content.Intent
import android.util.Patterns

/** Saved-state key of a back stack entry whose deep link has been handled. */
const val KeyDeepLinkConsumed = "deep_link_consumed"

private const val EXTRA_ROUTE_FROM_PULLIT = "com.example.pullit.extra.ROUTE_FROM_PULLIT"
private const val EXTRA_DISPATCHED_FROM_PULLIT = "com.example.pullit.extra.DISPATCHED_FROM_PULLIT"
private const val EXTRA_PULLIT_DISPATCHED_URL = "com.example.pullit.extra.PULLIT_DISPATCHED_URL"

/** Marks a link intent that should be routed back into the app's own navigation. */
var Intent.routeFromPullit: Boolean
    get() = getBooleanExtra(EXTRA_ROUTE_FROM_PULLIT, false)
    set(value) { putExtra(EXTRA_ROUTE_FROM_PULLIT, value) }

/** Marks a link intent that the app itself sent out, so it is not captured again as an import. */
var Intent.dispatchedFromPullit: Boolean
    get() = getBooleanExtra(EXTRA_DISPATCHED_FROM_PULLIT, false)
    set(value) { putExtra(EXTRA_DISPATCHED_FROM_PULLIT, value) }

/** The URL the app sent out with [dispatchedFromPullit]. */
var Intent.pullitDispatchedUrl: String?
    get() = getStringExtra(EXTRA_PULLIT_DISPATCHED_URL)
    set(value) { putExtra(EXTRA_PULLIT_DISPATCHED_URL, value) }

private val httpUrlPattern = Regex("""https?://[^\s\u3000-\u303F\uFF00-\uFFEF\u4E00-\u9FFF]+""", RegexOption.IGNORE_CASE)

/**
 * The first web link in [text]. Shared text usually carries a title around the link, so there
 * the link may stand anywhere; clipboard text counts only when a link stands in it with its scheme
 * or the whole text is a web address.
 */
fun extractUrl(text: String, sharedText: Boolean): String? {
    val trimmed = text.trim()
    httpUrlPattern.find(trimmed)?.let { match ->
        return match.value.trimEnd('.', ',', ';', ':', '!', '?', ')', ']', '"', '\'')
            .takeIf { isValidHttpUrl(it) }
    }
    if (!sharedText && Patterns.WEB_URL.matcher(trimmed).matches()) return "https://$trimmed"
    return null
}

/** True for an http or https URL with a host. */
fun isValidHttpUrl(url: String): Boolean {
    val uri = runCatching { java.net.URI(url.trim()) }.getOrNull() ?: return false
    val scheme = uri.scheme?.lowercase() ?: return false
    return (scheme == "http" || scheme == "https") && !uri.host.isNullOrBlank()
}
