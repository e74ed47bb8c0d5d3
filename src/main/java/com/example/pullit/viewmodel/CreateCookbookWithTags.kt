/*
 * Creates a cookbook that starts with one recipe and optional tags, both stored as JSON strings,
 * saves it marked dirty and queues a sync push.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty

import java.util.UUID

import kotlinx.serialization.encodeToString

public suspend fun RecipeListViewModel.createCookbookWithTags(
    title: String,
    recipeId: String,
    tags: List<String>
) {
    // An empty tag list is stored as null rather than as an empty JSON array.
    val cb = Cookbook(
        id = UUID.randomUUID().toString(),
        title = title,
        recipeIdsJson = json.encodeToString(listOf(recipeId)),
        tagsJson = if (tags.isNotEmpty()) json.encodeToString(tags) else null
    )
    cookbookDao.upsert(cb.markDirty())
    AppSyncScheduler.enqueuePush()
}
