package com.example.pullit.ui.recipes

private class ItemKeyLambda(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // An index outside items throws instead of yielding a key.
        return key(index, items[index])
    }
}
