/*
 * Turns an (index, item) key function into an index-only one by reading items[index].
 */
package com.example.pullit.ui.recipes

internal class RecipeEditItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
