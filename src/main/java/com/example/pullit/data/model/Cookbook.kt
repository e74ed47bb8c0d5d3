package com.example.pullit.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A cookbook. [recipeIdsJson] and [tagsJson] hold its recipe ids and its tags as JSON strings.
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
