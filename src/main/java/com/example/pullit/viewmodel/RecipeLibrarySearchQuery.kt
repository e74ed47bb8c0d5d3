package com.example.pullit.viewmodel

/**
 * レシピライブラリの検索クエリ。
 */
sealed interface RecipeLibrarySearchQuery {
    /** キーワード検索。 */
    data class Keyword(val value: String) : RecipeLibrarySearchQuery
    /** 材料による検索。 */
    data class Ingredients(val values: List<String>) : RecipeLibrarySearchQuery
}
