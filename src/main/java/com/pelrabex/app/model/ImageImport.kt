/*
 * Describes one image import for a lesson. It starts as PENDING with zero entries, and its
 * creation time is taken at construction. The init block throws IllegalArgumentException for bad
 * input, for example a lessonId of 0, or a blank URI.
 */
package com.pelrabex.app.model

data class ImageImport(
    val id: Long = 0,
    val lessonId: Long,
    val imageUri: String,
    val status: ImageImportStatus = ImageImportStatus.PENDING,
    val importedEntryCount: Int = 0,
    val errorMessage: String? = null,
    val createdAtEpochMillis: Long = System.currentTimeMillis(),
    val completedAtEpochMillis: Long? = null,
) {
    init {
        require(lessonId > 0) { "An image import must belong to a persisted lesson" }
        require(imageUri.isNotBlank()) { "Image URI must not be blank" }
        require(importedEntryCount >= 0) { "Imported entry count must not be negative" }
        require(createdAtEpochMillis >= 0) { "Creation time must not be negative" }
    }
}
