/*
 * A private function object that takes bytes and a string and always returns null.
 */
package com.example.pullit.service

private object ImportRecipesIgnore : (ByteArray, String) -> Nothing? {
    override fun invoke(p1: ByteArray, p2: String): Nothing? = null
}
