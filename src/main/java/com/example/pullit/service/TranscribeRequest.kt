/*
 * Request body carrying a video URL, serialized under the key video_url.
 */
package com.example.pullit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TranscribeRequest(
    @SerialName("video_url")
    val videoUrl: String
)
