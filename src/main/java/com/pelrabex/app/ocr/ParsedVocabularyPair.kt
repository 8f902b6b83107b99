package com.pelrabex.app.ocr

/**
 * One word pair read from an image, as recognised; either side may be edited or blank before import.
 */
data class ParsedVocabularyPair(
    val source: String,
    val target: String,
)
