package com.example.pullit.ui.recipes

/**
 * Maps a list position to its item's content type; the index must be within items.
 */
private class CookbookContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
