/*
 * Names the three API backend choices as plain enum constants.
 */
package com.example.pullit.service

enum class ApiBackend {
    FIXED_BUILD,

    TENCENT_CHINA,

    RAILWAY_PRODUCTION,
}
