package com.example.pullit.ui.recipes

internal class RecipeEditItemType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items share one content type; the lookup still checks the index.
        items[index]
        // Every valid index maps to null, so no item differs by type.
        return null
    }
}
