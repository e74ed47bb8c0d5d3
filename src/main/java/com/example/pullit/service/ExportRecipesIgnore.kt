/*
 * A private function object that takes a string and always returns null.
 */
package com.example.pullit.service

private object ExportRecipesIgnore : (String) -> Nothing? {
    override fun invoke(p1: String): Nothing? = null
}
