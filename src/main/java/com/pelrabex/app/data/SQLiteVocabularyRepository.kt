/*
 * Stores lessons, vocabulary entries, quiz attempts and image imports in SQLite tables, reading
 * through the helper's readable database and writing through its writable one. Models become
 * ContentValues through private extensions on the way in, and cursor rows become models through
 * column-by-name readers on the way out. Inserts return a copy of the model carrying the new row
 * id, while updates and deletes report whether any row matched the id. Batch entry creation and
 * image-import completion run inside one transaction, so either all of their rows commit or none
 * do.
 */
package com.pelrabex.app.data

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.pelrabex.app.model.ImageImport
import com.pelrabex.app.model.ImageImportStatus
import com.pelrabex.app.model.Language
import com.pelrabex.app.model.Lesson
import com.pelrabex.app.model.LessonStatistics
import com.pelrabex.app.model.QuizAttempt
import com.pelrabex.app.model.VocabularyEntry

class SQLiteVocabularyRepository(
    private val databaseHelper: VocabularyDatabaseHelper,
) : VocabularyRepository {

    override fun createLesson(lesson: Lesson): Lesson {
        // insertOrThrow throws on failure instead of returning -1, so the returned copy never
        // carries a failed id; the caller's own object keeps its old id.
        val id = databaseHelper.writableDatabase.insertOrThrow(
            "lessons",
            null,
            lesson.toContentValues(),
        )
        return lesson.copy(id = id)
    }

    /**
     * The limit of "1" plus moveToFirst yields null when no row has this id; use closes the cursor
     * on every path.
     */
    override fun getLesson(id: Long): Lesson? =
        databaseHelper.readableDatabase.query(
            "lessons",
            null,
            "id = ?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            "1",
        ).use { cursor -> if (cursor.moveToFirst()) cursor.toLesson() else null }

    /**
     * Newest lessons come first, and id DESC orders lessons that share a created_at value.
     */
    override fun getLessons(): List<Lesson> =
        databaseHelper.readableDatabase.query(
            "lessons",
            null,
            null,
            null,
            null,
            null,
            "created_at DESC, id DESC",
        ).use { cursor -> cursor.mapRows { it.toLesson() } }

    override fun updateLesson(lesson: Lesson): Boolean {
        // An id of zero or less means the lesson was never inserted, so this throws before
        // touching the database.
        require(lesson.id > 0) { "Cannot update an unpersisted lesson" }
        // Every mapped column is rewritten, created_at included, and false is returned when no row
        // has this id.
        val rowsAffected = databaseHelper.writableDatabase.update(
            "lessons",
            lesson.toContentValues(),
            "id = ?",
            arrayOf(lesson.id.toString()),
        )
        return rowsAffected > 0
    }

    override fun deleteLesson(id: Long): Boolean {
        val rowsAffected = databaseHelper.writableDatabase.delete(
            "lessons",
            "id = ?",
            arrayOf(id.toString()),
        )
        return rowsAffected > 0
    }

    override fun createVocabularyEntry(entry: VocabularyEntry): VocabularyEntry {
        val id = databaseHelper.writableDatabase.insertOrThrow(
            "vocabulary_entries",
            null,
            entry.toContentValues(),
        )
        return entry.copy(id = id)
    }

    /**
     * If any insert throws, the transaction is never marked successful, so earlier inserts from
     * the same batch roll back. An empty list commits nothing and returns an empty list.
     */
    override fun createVocabularyEntries(entries: List<VocabularyEntry>): List<VocabularyEntry> =
        databaseHelper.writableDatabase.inTransaction { database ->
            entries.map { entry ->
                val id = database.insertOrThrow(
                    "vocabulary_entries",
                    null,
                    entry.toContentValues(),
                )
                entry.copy(id = id)
            }
        }

    override fun getVocabularyEntry(id: Long): VocabularyEntry? =
        databaseHelper.readableDatabase.query(
            "vocabulary_entries",
            null,
            "id = ?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            "1",
        ).use { cursor -> if (cursor.moveToFirst()) cursor.toVocabularyEntry() else null }

    /**
     * Oldest entries come first, with id ASC ordering entries created in the same millisecond.
     */
    override fun getVocabularyForLesson(lessonId: Long): List<VocabularyEntry> =
        databaseHelper.readableDatabase.query(
            "vocabulary_entries",
            null,
            "lesson_id = ?",
            arrayOf(lessonId.toString()),
            null,
            null,
            "created_at ASC, id ASC",
        ).use { cursor -> cursor.mapRows { it.toVocabularyEntry() } }

    override fun countVocabularyForLesson(lessonId: Long): Int =
        databaseHelper.readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM vocabulary_entries " +
                "WHERE lesson_id = ?",
            arrayOf(lessonId.toString()),
        ).use { cursor ->
            cursor.moveToFirst()
            // COUNT(*) without GROUP BY always returns exactly one row, so reading column 0 is
            // valid and gives 0 for a lesson with no entries.
            cursor.getInt(0)
        }

    override fun updateVocabularyEntry(entry: VocabularyEntry): Boolean {
        require(entry.id > 0) { "Cannot update an unpersisted vocabulary entry" }
        // The stored timestamp is the later of the entry's value and the current clock. For
        // example, 1000 with a clock of 5000 stores 5000, but 9000 is kept as is. The caller's
        // object is not updated with the stored value.
        val values = entry.copy(updatedAtEpochMillis = maxOf(entry.updatedAtEpochMillis, System.currentTimeMillis()))
            .toContentValues()
        val rowsAffected = databaseHelper.writableDatabase.update(
            "vocabulary_entries",
            values,
            "id = ?",
            arrayOf(entry.id.toString()),
        )
        return rowsAffected > 0
    }

    override fun deleteVocabularyEntry(id: Long): Boolean {
        val rowsAffected = databaseHelper.writableDatabase.delete(
            "vocabulary_entries",
            "id = ?",
            arrayOf(id.toString()),
        )
        return rowsAffected > 0
    }

    override fun recordQuizAttempt(attempt: QuizAttempt): QuizAttempt {
        // No id column is set, so SQLite assigns the row id that is copied into the returned
        // attempt.
        val values = ContentValues().apply {
            put("lesson_id", attempt.lessonId)
            put("correct_answers", attempt.correctAnswers)
            put("total_answers", attempt.totalAnswers)
            put("completed_at", attempt.completedAtEpochMillis)
        }
        val id = databaseHelper.writableDatabase.insertOrThrow(
            "quiz_attempts",
            null,
            values,
        )
        return attempt.copy(id = id)
    }

    override fun getLessonStatistics(lessonId: Long): LessonStatistics {
        // An aggregate without GROUP BY yields one row even when the lesson has no attempts.
        // COALESCE turns the NULL sums into 0, and MAX stays NULL. For example, attempts of 3/5
        // and 4/5 give 2 tests, 7 correct, 10 total, and the later completed_at.
        val sql = """
            SELECT COUNT(*), COALESCE(SUM(correct_answers), 0),
                   COALESCE(SUM(total_answers), 0), MAX(completed_at)
            FROM quiz_attempts
            WHERE lesson_id = ?
        """.trimIndent()
        return databaseHelper.readableDatabase.rawQuery(sql, arrayOf(lessonId.toString())).use { cursor ->
            cursor.moveToFirst()
            LessonStatistics(
                lessonId = lessonId,
                completedTests = cursor.getInt(0),
                correctAnswers = cursor.getInt(1),
                totalAnswers = cursor.getInt(2),
                lastCompletedAtEpochMillis = if (cursor.isNull(3)) null else cursor.getLong(3),
            )
        }
    }

    override fun createImageImport(imageImport: ImageImport): ImageImport {
        val id = databaseHelper.writableDatabase.insertOrThrow(
            "image_imports",
            null,
            imageImport.toContentValues(),
        )
        return imageImport.copy(id = id)
    }

    override fun getImageImport(id: Long): ImageImport? =
        databaseHelper.readableDatabase.query(
            "image_imports",
            null,
            "id = ?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            "1",
        ).use { cursor -> if (cursor.moveToFirst()) cursor.toImageImport() else null }

    /**
     * Newest imports come first, with id DESC ordering imports that share a created_at value.
     */
    override fun getImageImportsForLesson(lessonId: Long): List<ImageImport> =
        databaseHelper.readableDatabase.query(
            "image_imports",
            null,
            "lesson_id = ?",
            arrayOf(lessonId.toString()),
            null,
            null,
            "created_at DESC, id DESC",
        ).use { cursor -> cursor.mapRows { it.toImageImport() } }

    override fun updateImageImport(
        id: Long,
        status: ImageImportStatus,
        importedEntryCount: Int,
        errorMessage: String?,
        completedAtEpochMillis: Long?,
    ): Boolean {
        // A negative count throws before any write. Only status, count, error message and
        // completion time change; lesson, URI and created_at stay as stored.
        require(importedEntryCount >= 0) { "Imported entry count must not be negative" }
        val values = ContentValues().apply {
            put("status", status.name)
            put("imported_entry_count", importedEntryCount)
            // A null argument writes NULL, so passing null clears a previous error or completion
            // time instead of keeping it.
            putNullable("error_message", errorMessage)
            putNullable("completed_at", completedAtEpochMillis)
        }
        return databaseHelper.writableDatabase.update(
            "image_imports",
            values,
            "id = ?",
            arrayOf(id.toString()),
        ) > 0
    }

    /**
     * Looks up the import's lesson, checks the entries against it, inserts each entry linked to
     * the import, then marks the import COMPLETED. All of this happens in one transaction, so any
     * failed check or insert rolls back the entries already written.
     */
    override fun completeImageImport(
        imageImportId: Long,
        recognizedEntries: List<VocabularyEntry>,
        completedAtEpochMillis: Long,
    ): List<VocabularyEntry> =
        databaseHelper.writableDatabase.inTransaction { database ->
            val lessonId = database.query(
                "image_imports",
                arrayOf("lesson_id"),
                "id = ?",
                arrayOf(imageImportId.toString()),
                null,
                null,
                null,
                "1",
            ).use { cursor ->
                check(cursor.moveToFirst()) { "Image import $imageImportId does not exist" }
                cursor.getLong(0)
            }
            // A mismatched entry throws before any insert. An empty list passes, because all() on
            // an empty list is true, and the import is completed with a count of 0.
            require(recognizedEntries.all { it.lessonId == lessonId }) {
                "Every recognized entry must belong to the image import's lesson"
            }
            val persistedEntries = recognizedEntries.map { entry ->
                val linkedEntry = entry.copy(imageImportId = imageImportId)
                val id = database.insertOrThrow(
                    "vocabulary_entries",
                    null,
                    linkedEntry.toContentValues(),
                )
                linkedEntry.copy(id = id)
            }
            val values = ContentValues().apply {
                put("status", ImageImportStatus.COMPLETED.name)
                // The count comes from the rows actually inserted, so three recognized entries
                // store 3.
                put("imported_entry_count", persistedEntries.size)
                putNull("error_message")
                put("completed_at", completedAtEpochMillis)
            }
            val updated = database.update(
                "image_imports",
                values,
                "id = ?",
                arrayOf(imageImportId.toString()),
            )
            // Throwing here leaves the transaction unmarked, so the inserted entries roll back
            // with it.
            check(updated > 0)
            persistedEntries
        }

    /**
     * No id is put, so inserts get a fresh row id and updates never change the key. Text fields
     * are trimmed before they are stored.
     */
    private fun Lesson.toContentValues(): ContentValues = ContentValues().apply {
        put("title", title.trim())
        put("source_language_code", sourceLanguage.code.trim())
        put("source_language_name", sourceLanguage.displayName.trim())
        put("target_language_code", targetLanguage.code.trim())
        put("target_language_name", targetLanguage.displayName.trim())
        put("created_at", createdAtEpochMillis)
    }

    private fun VocabularyEntry.toContentValues(): ContentValues = ContentValues().apply {
        put("lesson_id", lessonId)
        put("source_text", sourceText.trim())
        put("target_text", targetText.trim())
        // Trimming keeps a null note as NULL, but a note of only spaces is stored as an empty
        // string, not NULL.
        putNullable("notes", notes?.trim())
        putNullable("image_import_id", imageImportId)
        put("created_at", createdAtEpochMillis)
        put("updated_at", updatedAtEpochMillis)
    }

    /**
     * The status is stored as the enum constant's name and read back with valueOf, so renaming a
     * constant breaks reading rows that hold the old name.
     */
    private fun ImageImport.toContentValues(): ContentValues = ContentValues().apply {
        put("lesson_id", lessonId)
        put("image_uri", imageUri)
        put("status", status.name)
        put("imported_entry_count", importedEntryCount)
        putNullable("error_message", errorMessage)
        put("created_at", createdAtEpochMillis)
        putNullable("completed_at", completedAtEpochMillis)
    }

    /**
     * Columns are looked up by name, so every query feeding this reader must select these columns;
     * the queries here pass a null projection, which selects all of them.
     */
    private fun Cursor.toLesson(): Lesson =
        Lesson(
            id = longColumn("id"),
            title = stringColumn("title"),
            sourceLanguage = Language(
                code = stringColumn("source_language_code"),
                displayName = stringColumn("source_language_name"),
            ),
            targetLanguage = Language(
                code = stringColumn("target_language_code"),
                displayName = stringColumn("target_language_name"),
            ),
            createdAtEpochMillis = longColumn("created_at"),
        )

    private fun Cursor.toVocabularyEntry(): VocabularyEntry =
        VocabularyEntry(
            id = longColumn("id"),
            lessonId = longColumn("lesson_id"),
            sourceText = stringColumn("source_text"),
            targetText = stringColumn("target_text"),
            notes = nullableStringColumn("notes"),
            imageImportId = nullableLongColumn("image_import_id"),
            createdAtEpochMillis = longColumn("created_at"),
            updatedAtEpochMillis = longColumn("updated_at"),
        )

    private fun Cursor.toImageImport(): ImageImport =
        ImageImport(
            id = longColumn("id"),
            lessonId = longColumn("lesson_id"),
            imageUri = stringColumn("image_uri"),
            status = ImageImportStatus.valueOf(stringColumn("status")),
            importedEntryCount = intColumn("imported_entry_count"),
            errorMessage = nullableStringColumn("error_message"),
            createdAtEpochMillis = longColumn("created_at"),
            completedAtEpochMillis = nullableLongColumn("completed_at"),
        )

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is absent from the
     * cursor.
     */
    private fun Cursor.longColumn(column: String): Long = getLong(getColumnIndexOrThrow(column))

    private fun Cursor.intColumn(column: String): Int = getInt(getColumnIndexOrThrow(column))

    private fun Cursor.stringColumn(column: String): String = getString(getColumnIndexOrThrow(column))

    /**
     * isNull is checked first so that a NULL column maps to null rather than to a number.
     */
    private fun Cursor.nullableLongColumn(column: String): Long? {
        val index = getColumnIndexOrThrow(column)
        return if (isNull(index)) null else getLong(index)
    }

    private fun Cursor.nullableStringColumn(column: String): String? {
        val index = getColumnIndexOrThrow(column)
        return if (isNull(index)) null else getString(index)
    }

    /**
     * The loop starts from the cursor's position before the first row, so it expects a fresh
     * cursor; an empty cursor gives an empty list.
     */
    private fun <T> Cursor.mapRows(transform: (Cursor) -> T): List<T> {
        val rows = mutableListOf<T>()
        while (moveToNext()) rows.add(transform(this))
        return rows
    }

    /**
     * The function is inline, so the block can return from the caller. endTransaction commits only
     * if setTransactionSuccessful ran; when the block throws, the exception propagates and the
     * work rolls back.
     */
    private inline fun <T> SQLiteDatabase.inTransaction(block: (SQLiteDatabase) -> T): T {
        beginTransaction()
        return try {
            val result = block(this)
            setTransactionSuccessful()
            result
        } finally {
            endTransaction()
        }
    }

    /**
     * Writing an explicit NULL makes an update clear the column; leaving the key out would keep
     * the old value.
     */
    private fun ContentValues.putNullable(key: String, value: String?) {
        if (value == null) putNull(key) else put(key, value)
    }

    private fun ContentValues.putNullable(key: String, value: Long?) {
        if (value == null) putNull(key) else put(key, value)
    }
}
