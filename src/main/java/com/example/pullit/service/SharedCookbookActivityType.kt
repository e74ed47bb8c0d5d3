/*
 * Lists the kinds of shared-cookbook activity, each mapped to a snake_case serialized name.
 */
package com.example.pullit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SharedCookbookActivityType {
    /**
     * Renaming a constant leaves its serialized name unchanged.
     */
    @SerialName("member_joined") MEMBER_JOINED,
    @SerialName("member_left") MEMBER_LEFT,
    @SerialName("recipe_added") RECIPE_ADDED,
    @SerialName("recipe_removed") RECIPE_REMOVED
}
