package com.example.pullit.data.model

import kotlinx.serialization.Serializable

/**
 * OCR识别结果数据类
 */
@Serializable
data class OCRResult(
    val text: String? = null,
    val confidence: Double? = null,
)
