/*
 * Runs SQLiteVocabularyRepository against a real SQLite database under Robolectric. It checks
 * title trimming and ordering, cascading deletes, statistics sums, rules for edit timestamps,
 * all-or-nothing inserts, and the rollback of a failed import completion.
 */
package com.pelrabex.app.data

import android.database.sqlite.SQLiteException
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelrabex.app.model.ImageImport
import com.pelrabex.app.model.ImageImportStatus
import com.pelrabex.app.model.Language
import com.pelrabex.app.model.Lesson
import com.pelrabex.app.model.LessonStatistics
import com.pelrabex.app.model.QuizAttempt
import com.pelrabex.app.model.VocabularyEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SQLiteVocabularyRepositoryTest {
    private val repository = SQLiteVocabularyRepository(VocabularyDatabaseHelper(ApplicationProvider.getApplicationContext()))

    /**
     * The title is padded with spaces to test trimming. The default createdAt of 1 000 makes
     * lessons tie on time.
     */
    private fun lesson(title: String, createdAt: Long = 1_000) =
        repository.createLesson(Lesson(0, " $title ", Language("de", "German"), Language("en", "English"), createdAt))

    @Test
    fun lessonsAreStoredTrimmedAndListedNewestFirstWithIdBreakingTies() {
        val old = lesson("Old", createdAt = 500)
        val first = lesson("First")
        // First and Second tie at 1 000, so the larger id comes first, giving second, first, then
        // the older old.
        val second = lesson("Second")
        assertEquals(listOf(second.id, first.id, old.id), repository.getLessons().map { it.id })
        assertEquals("Old", repository.getLesson(old.id)!!.title)
        // An unknown id returns null rather than throwing.
        assertNull(repository.getLesson(999))
    }

    @Test
    fun deletingALessonDeletesItsVocabularyImportsAndAttempts() {
        val lesson = lesson("Animals")
        repository.createVocabularyEntries(listOf(VocabularyEntry(0, lesson.id, "Hund", "dog"), VocabularyEntry(0, lesson.id, "Katze", "cat")))
        repository.createImageImport(ImageImport(0, lesson.id, "file:///photo.png"))
        repository.recordQuizAttempt(QuizAttempt(0, lesson.id, 1, 2))
        assertTrue(repository.deleteLesson(lesson.id))
        assertEquals(0, repository.countVocabularyForLesson(lesson.id))
        assertTrue(repository.getImageImportsForLesson(lesson.id).isEmpty())
        // A default LessonStatistics for the id means no attempts remain after the delete.
        assertEquals(LessonStatistics(lesson.id), repository.getLessonStatistics(lesson.id))
    }

    @Test
    fun statisticsAddUpEveryAttemptOfTheLesson() {
        val lesson = lesson("Animals")
        val other = lesson("Food")
        repository.recordQuizAttempt(QuizAttempt(0, lesson.id, 1, 3, completedAtEpochMillis = 10))
        repository.recordQuizAttempt(QuizAttempt(0, lesson.id, 2, 2, completedAtEpochMillis = 20))
        repository.recordQuizAttempt(QuizAttempt(0, other.id, 0, 5))
        val statistics = repository.getLessonStatistics(lesson.id)
        // Attempts of 1/3 and 2/2 give 2 tests, 3 correct, 5 questions and a last completion at
        // 20. The other lesson's 0/5 is left out, and 3 of 5 is 60 percent.
        assertEquals(LessonStatistics(lesson.id, 2, 3, 5, 20), statistics)
        assertEquals(60, statistics.averageCorrectPercentage)
    }

    @Test
    fun anEditKeepsTheLaterTimestampAndAListFailingPartWayStoresNothing() {
        val lesson = lesson("Animals")
        val entry = repository.createVocabularyEntry(VocabularyEntry(0, lesson.id, "Hund", "dog", createdAtEpochMillis = 1))
        val future = System.currentTimeMillis() + 60_000
        assertTrue(repository.updateVocabularyEntry(entry.copy(targetText = "hound", updatedAtEpochMillis = future)))
        // A later updatedAt is stored as given.
        assertEquals(future, repository.getVocabularyEntry(entry.id)!!.updatedAtEpochMillis)
        assertTrue(repository.updateVocabularyEntry(entry.copy(updatedAtEpochMillis = 2)))
        // An update stamped 2, older than the stored one, is not kept as given; the value read
        // back stays above 2.
        assertTrue(repository.getVocabularyEntry(entry.id)!!.updatedAtEpochMillis > 2)
        // The second entry names lesson 999, which does not exist, so the batch throws. The count
        // of 1 shows that Katze was not kept either.
        assertThrows(SQLiteException::class.java) {
            repository.createVocabularyEntries(listOf(VocabularyEntry(0, lesson.id, "Katze", "cat"), VocabularyEntry(0, 999, "Maus", "mouse")))
        }
        assertEquals(1, repository.countVocabularyForLesson(lesson.id))
    }

    @Test
    fun completingAnImportLinksItsEntriesOrRollsBackOnAnotherLessonsEntry() {
        val lesson = lesson("Animals")
        val other = lesson("Food")
        val import = repository.createImageImport(ImageImport(0, lesson.id, "file:///photo.png"))
        repository.updateImageImport(import.id, ImageImportStatus.PROCESSING)
        // An entry for another lesson makes completion throw. No entry is saved and the import
        // stays PROCESSING.
        assertThrows(IllegalArgumentException::class.java) {
            repository.completeImageImport(import.id, listOf(VocabularyEntry(0, lesson.id, "Hund", "dog"), VocabularyEntry(0, other.id, "Brot", "bread")))
        }
        assertEquals(0, repository.countVocabularyForLesson(lesson.id))
        assertEquals(ImageImportStatus.PROCESSING, repository.getImageImport(import.id)!!.status)

        // On success, each entry links to the import, the returned list equals the stored one, and
        // the import becomes COMPLETED with 1 entry and time 42.
        val saved = repository.completeImageImport(import.id, listOf(VocabularyEntry(0, lesson.id, "Hund", "dog")), completedAtEpochMillis = 42)
        assertEquals(listOf(import.id), repository.getVocabularyForLesson(lesson.id).map { it.imageImportId })
        assertEquals(saved, repository.getVocabularyForLesson(lesson.id))
        val completed = repository.getImageImport(import.id)!!
        assertEquals(Triple(ImageImportStatus.COMPLETED, 1, 42L), Triple(completed.status, completed.importedEntryCount, completed.completedAtEpochMillis))
        // An unknown import id throws, even with no entries.
        assertThrows(IllegalStateException::class.java) { repository.completeImageImport(999, emptyList()) }
    }
}
