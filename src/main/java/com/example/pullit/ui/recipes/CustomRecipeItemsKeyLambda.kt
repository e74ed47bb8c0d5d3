package com.example.pullit.ui.recipes

private class CustomRecipeItemsKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Gives the key function both the position and the item at it.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
