package com.pelrabex.app.ocr

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The "Tiere" line has no separator, and "leer - " and " - empty" each have a blank side, so they
 * give no pair. The hyphen in T-Shirt stays inside the term, and separators include -, =, :, ; and
 * tab.
 */
class ImageVocabularyRecognizerTest {
    @Test
    fun eachLineWithTwoSidesAroundItsFirstSeparatorBecomesAPair() {
        val text = "Tiere\nHund - dog\nKatze=cat\nT-Shirt: t-shirt\nto go;gehen\nMaus\tmouse\nleer - \n - empty\n"
        assertEquals(
            listOf(
                ParsedVocabularyPair("Hund", "dog"),
                ParsedVocabularyPair("Katze", "cat"),
                ParsedVocabularyPair("T-Shirt", "t-shirt"),
                ParsedVocabularyPair("to go", "gehen"),
                ParsedVocabularyPair("Maus", "mouse"),
            ),
            ImageVocabularyRecognizer.parseLines(text),
        )
    }
}
