package com.example.pullit.ui.recipes

private class CustomRecipeItemsNullTypeLambda(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, although every type returned is null.
        items[index]
        return null
    }
}
