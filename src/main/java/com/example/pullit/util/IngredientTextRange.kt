package com.example.pullit.util

/** A matched span of step text: UTF-16 offsets, [start] inclusive and [endExclusive] exclusive. */
data class IngredientTextRange(val start: Int, val endExclusive: Int)
