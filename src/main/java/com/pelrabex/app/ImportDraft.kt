/*
 * Groups the vocabulary pairs parsed from an image with the import and lesson ids.
 */
package com.pelrabex.app

import com.pelrabex.app.ocr.ParsedVocabularyPair

data class ImportDraft(
    val importId: Long,
    val lessonId: Long,
    val imageUri: String,
    val pairs: List<ParsedVocabularyPair>,
)
