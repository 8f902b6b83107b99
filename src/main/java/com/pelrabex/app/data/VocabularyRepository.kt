/*
 * Declares the storage contract for lessons, vocabulary entries, image imports and quiz attempts,
 * and leaves the storage itself to implementations. Create methods take a model and return a
 * model. Single lookups by id return nullable models.
 */
package com.pelrabex.app.data

import com.pelrabex.app.model.ImageImport
import com.pelrabex.app.model.ImageImportStatus
import com.pelrabex.app.model.Lesson
import com.pelrabex.app.model.LessonStatistics
import com.pelrabex.app.model.QuizAttempt
import com.pelrabex.app.model.VocabularyEntry

interface VocabularyRepository {
    // Lessons
    fun createLesson(lesson: Lesson): Lesson
    fun updateLesson(lesson: Lesson): Boolean
    fun getLesson(id: Long): Lesson?
    fun getLessons(): List<Lesson>
    fun deleteLesson(id: Long): Boolean
    fun getLessonStatistics(lessonId: Long): LessonStatistics

    // Vocabulary entries
    fun createVocabularyEntry(entry: VocabularyEntry): VocabularyEntry
    fun createVocabularyEntries(entries: List<VocabularyEntry>): List<VocabularyEntry>
    fun updateVocabularyEntry(entry: VocabularyEntry): Boolean
    fun getVocabularyEntry(id: Long): VocabularyEntry?
    fun getVocabularyForLesson(lessonId: Long): List<VocabularyEntry>
    fun deleteVocabularyEntry(id: Long): Boolean
    fun countVocabularyForLesson(lessonId: Long): Int

    // Image imports
    fun createImageImport(imageImport: ImageImport): ImageImport
    fun getImageImport(id: Long): ImageImport?
    fun getImageImportsForLesson(lessonId: Long): List<ImageImport>
    /**
     * Because of the defaults, a call that passes only a status also passes a count of 0 and null
     * for the error and completion time.
     */
    fun updateImageImport(
        id: Long,
        status: ImageImportStatus,
        importedEntryCount: Int = 0,
        errorMessage: String? = null,
        completedAtEpochMillis: Long? = null,
    ): Boolean

    /**
     * The completion time default is evaluated at each call, not once.
     */
    fun completeImageImport(
        imageImportId: Long,
        recognizedEntries: List<VocabularyEntry>,
        completedAtEpochMillis: Long = System.currentTimeMillis(),
    ): List<VocabularyEntry>

    // Quiz attempts
    fun recordQuizAttempt(attempt: QuizAttempt): QuizAttempt
}
