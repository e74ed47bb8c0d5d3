package com.example.pullit.ui.recipes

private class ItemTypeLambda(
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is only looked up; every item has a null content type
        items[index]
        // An out-of-range index still throws at the lookup, before null is returned.
        return null
    }
}
