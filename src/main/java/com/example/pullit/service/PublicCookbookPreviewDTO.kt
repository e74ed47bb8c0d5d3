/*
 * Serializable preview of a shared cookbook whose getters derive, on each access, which recipes
 * count as already imported, which start selected for import, and whether an imported copy exists.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
data class PublicCookbookPreviewDTO(
    val id: String,
    val title: String,
    val slug: String,
    val importCode: String,
    val shareText: String,
    val isActive: Boolean? = null,
    val isOfficial: Boolean = false,
    val recipeCount: Int = 0,
    val importedCookbookId: String? = null,
    val importedRecipeIds: List<String>? = null,
    val recipes: List<PublicCookbookRecipePreviewDTO> = emptyList()
) {
    /**
     * Union of importedRecipeIds (null treated as empty) and recipe ids flagged isImported true,
     * with duplicates collapsing.
     */
    val importedRecipeIdSet: Set<String>
        get() = buildSet {
            (importedRecipeIds ?: emptyList()).forEach { add(it) }

            recipes
                .filter { it.isImported == true }
                .forEach { add(it.id) }
        }

    /**
     * Example: recipes a, b, c with b imported yields {a, c}.
     */
    val defaultSelectedRecipeIdsForImport: Set<String>
        get() = recipes.map { it.id }.filterNot { it in importedRecipeIdSet }.toSet()

    /**
     * A null or blank id both mean no copy.
     */
    val hasImportedCopy: Boolean
        get() = !importedCookbookId.isNullOrBlank()
}
