/*
 * Pairs a language code with its display name, and throws if either is blank.
 */
package com.pelrabex.app.model

data class Language(
    val code: String,
    val displayName: String,
) {
    init {
        require(code.isNotBlank()) { "Language code must not be blank" }
        require(displayName.isNotBlank()) { "Language display name must not be blank" }
    }
}
