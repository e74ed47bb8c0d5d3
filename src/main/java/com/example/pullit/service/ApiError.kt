package com.example.pullit.service

/**
 * Errors of a backend call. [userMessage] (ApiClient.kt) turns them into text for the user;
 * [classifyHttpError] maps a non-2xx answer to [HttpError] or [QuotaExceeded].
 */
sealed class ApiError(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {
    /** A non-2xx answer; [msg] is its body. */
    class HttpError(val code: Int, val msg: String?) : ApiError()

    /** The weekly import quota is used up (HTTP 429/402 or a quota body). */
    data object QuotaExceeded : ApiError()

    class Unknown(override val message: String) : ApiError(message)

    class NetworkError(override val cause: Throwable) : ApiError(cause.message, cause)

    class DecodingError(override val cause: Throwable) : ApiError(cause.message, cause)
}
