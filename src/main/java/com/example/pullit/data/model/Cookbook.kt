package com.example.pullit.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 레시피북. [recipeIdsJson]과 [tagsJson]에 레시피 ID 목록과 태그 목록을 JSON 문자열로 담는다.
 */
@Entity(tableName = "cookbooks")
data class Cookbook(
    @PrimaryKey val id: String,
    val title: String,
    val recipeIdsJson: String? = null,
    val tagsJson: String? = null,
    val ownerUserId: String? = null,
    val sortOrder: Int = 0,
    val needsSync: Boolean = false,
    val updatedAt: Long = 0L,
)
