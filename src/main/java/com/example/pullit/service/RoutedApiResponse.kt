/*
 * Pairs a result value of any type with the ApiBackend it is tagged with.
 */
package com.example.pullit.service

data class RoutedApiResponse<T>(
    val value: T,
    val backend: ApiBackend,
)
