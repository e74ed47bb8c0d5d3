/*
 * Creates an empty cookbook under a fresh random UUID, saves it marked dirty, then queues a sync
 * push.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty

import java.util.UUID

public suspend fun RecipeListViewModel.createCookbook(title: String) {
    val cb = Cookbook(
        id = UUID.randomUUID().toString(),
        title = title
    )
    cookbookDao.upsert(cb.markDirty())
    AppSyncScheduler.enqueuePush()
}
