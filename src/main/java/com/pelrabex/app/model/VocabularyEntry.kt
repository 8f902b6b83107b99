package com.pelrabex.app.model

/**
 * One word pair of a lesson. imageImportId links entries that came from an image import.
 */
data class VocabularyEntry(
    val id: Long = 0,
    val lessonId: Long,
    val sourceText: String,
    val targetText: String,
    val notes: String? = null,
    val imageImportId: Long? = null,
    val createdAtEpochMillis: Long = System.currentTimeMillis(),
    val updatedAtEpochMillis: Long = createdAtEpochMillis,
) {
    /**
     * These checks also run on copy(), so an invalid copy throws IllegalArgumentException.
     */
    init {
        require(lessonId > 0) { "A vocabulary entry must belong to a persisted lesson" }
        require(sourceText.isNotBlank()) { "Source text must not be blank" }
        require(targetText.isNotBlank()) { "Target text must not be blank" }
        require(createdAtEpochMillis >= 0) { "Creation time must not be negative" }
        require(updatedAtEpochMillis >= 0) { "Update time must not be negative" }
    }
}
