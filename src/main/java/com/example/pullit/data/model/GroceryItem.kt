package com.example.pullit.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Domain model for a grocery item.
 *
 * - [fromRecipesJson]: optional JSON string describing the recipes the item came from.
 * - [createdByUserId]: who created the item.
 */
@Entity(tableName = "grocery_items")
data class GroceryItem(
    @PrimaryKey val id: String,
    val name: String,
    val amount: String = "",
    val checked: Boolean = false,
    val category: String? = null,
    val fromRecipesJson: String? = null,
    val groupId: String? = null,
    val createdByUserId: String? = null,
    val needsSync: Boolean = false,
    val updatedAt: Long = 0L
)
