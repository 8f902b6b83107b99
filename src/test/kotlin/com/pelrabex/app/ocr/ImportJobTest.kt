package com.pelrabex.app.ocr

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import com.pelrabex.app.AppUiTest
import com.pelrabex.app.R
import com.pelrabex.app.model.ImageImportStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * UI tests for importing word pairs from a picked image. pick answers the app's GET_CONTENT
 * request through Robolectric shadows with a file URI. The tests then check the review screen, the
 * saved entries and the stored import status.
 */
class ImportJobTest : AppUiTest() {
    @Test
    fun pairsReadFromAPhotoAreReviewedAndTheFilledOnesSaved() {
        val lesson = lessonWith("Animals")
        launch()
        click("Animals")
        pick(File("src/test/resources/word_pairs.png"))
        waitFor("mouse")
        // Removing the first row drops Hund, cat is edited to kitten and mouse is cleared, so only
        // the Katze row is still filled and saved.
        clickIcon(text(R.string.image_import_row_remove))
        waitUntilGone("Hund")
        compose.onNode(hasSetTextAction() and hasText("cat")).performTextReplacement("kitten")
        compose.onNode(hasSetTextAction() and hasText("mouse")).performTextClearance()
        click(text(R.string.image_import_import_selected))
        waitUntilGone(text(R.string.image_import_review_title))
        val entries = repository.getVocabularyForLesson(lesson.id)
        assertEquals(listOf("Katze" to "kitten"), entries.map { it.sourceText to it.targetText })
        val import = repository.getImageImportsForLesson(lesson.id).single()
        assertEquals(ImageImportStatus.COMPLETED to 1, import.status to import.importedEntryCount)
        // The one import is COMPLETED with 1 entry, and the saved entry links to it.
        assertEquals(import.id, entries.single().imageImportId)

        pick(File("src/test/resources/word_pairs.png"))
        waitFor("mouse")
        // Cancelling the second review stores nothing, so one entry remains.
        click(text(R.string.action_cancel))
        waitFor(text(R.string.vocabulary_add_from_image))
        assertEquals(1, repository.getVocabularyForLesson(lesson.id).size)
    }

    @Test
    fun anImageWithoutPairsFindsNothingAndAFailedRecognitionIsStoredAsFailedAndShown() {
        val lesson = lessonWith("Animals")
        launch()
        click("Animals")
        pick(File("src/test/resources/blank.png"))
        waitFor(text(R.string.image_import_no_text_title))
        click(text(R.string.action_cancel))
        // A .png file that holds text makes recognition fail. The import is stored as FAILED, and
        // its errorMessage is shown on screen.
        pick(File.createTempFile("not-an-image", ".png").apply { writeText("no picture here") })
        waitFor(text(R.string.error_title))
        val import = repository.getImageImportsForLesson(lesson.id).first()
        assertEquals(ImageImportStatus.FAILED, import.status)
        waitFor(import.errorMessage!!)
    }

    @Test
    fun aPickerThatCannotStartIsReported() {
        lessonWith("Animals")
        launch()
        click("Animals")
        // checkActivities(true) makes starting an activity with no resolving handler throw, so the
        // picker cannot start and the load error appears.
        shadowOf(context as Application).checkActivities(true)
        click(text(R.string.vocabulary_add_from_image))
        waitFor(text(R.string.error_image_load))
    }

    /** Answers the system picker that the lesson's import button starts with the given file. */
    private fun pick(image: File) {
        click(text(R.string.vocabulary_add_from_image))
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
            // Delivers RESULT_OK with the file's URI as data, as a picker would.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
    }
}
