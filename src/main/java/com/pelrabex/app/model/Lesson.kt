package com.pelrabex.app.model

/**
 * Domain model representing a language-learning lesson.
 *
 * @property id Primary key of the lesson. Defaults to 0.
 * @property title Human readable lesson title. Must not be blank.
 * @property sourceLanguage Language of the vocabulary that serves as the prompt.
 * @property targetLanguage Language the user needs to translate to/from.
 * @property createdAtEpochMillis Timestamp when the lesson was created.
 */
data class Lesson(
    val id: Long = 0,
    val title: String,
    val sourceLanguage: Language,
    val targetLanguage: Language,
    val createdAtEpochMillis: Long = System.currentTimeMillis()
) {
    /**
     * Runs on every construction, including copy(), so a blank or whitespace-only title or a
     * negative timestamp throws IllegalArgumentException.
     */
    init {
        require(title.isNotBlank()) { "Lesson title must not be blank" }
        require(createdAtEpochMillis >= 0) { "Creation time must not be negative" }
    }
}
