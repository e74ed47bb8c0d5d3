package com.example.pullit.viewmodel

import com.example.pullit.data.model.Cookbook

// Cookbooks listed in the saved order come first, all others follow in their original order
public fun orderCookbooks(all: List<Cookbook>, order: List<String>?): List<Cookbook> {
    if (order == null) return all
    val byId = all.associateBy { it.id }
    // Saved ids with no matching cookbook are dropped; a duplicated id repeats that cookbook.
    val ordered = order.mapNotNull { byId[it] }
    val remaining = all.filter { it.id !in order }
    return ordered + remaining
}
