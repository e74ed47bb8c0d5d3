/*
 * Returns copies of recipes, cookbooks, meal plan items and grocery items flagged as needing sync,
 * with updatedAt restamped; the original objects stay unchanged.
 */
package com.example.pullit.data.sync

import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.Recipe

/**
 * Wall-clock milliseconds, read once for each markDirty call.
 */
private fun now(): Long = System.currentTimeMillis()

fun Recipe.markDirty(): Recipe = copy(needsSync = true, updatedAt = now())

fun Cookbook.markDirty(): Cookbook = copy(needsSync = true, updatedAt = now())

fun MealPlanItem.markDirty(): MealPlanItem = copy(needsSync = true, updatedAt = now())

fun GroceryItem.markDirty(): GroceryItem = copy(needsSync = true, updatedAt = now())
