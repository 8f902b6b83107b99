/*
 * UI tests for the lessons list, the tutorial, a lesson's word pairs and settings. Each test
 * launches the app, acts through clicks and typing, and then checks the screen together with
 * AppViewModel's uiState or the repository's rows.
 */
package com.pelrabex.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import com.pelrabex.app.model.QuizAttempt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LessonJobsTest : AppUiTest() {
    @Test
    fun startShowsTheEmptyStateThenTheLessonsNewestFirst() {
        launch()
        waitFor(text(R.string.lessons_empty_title))
        // The activity is closed before seeding, so the relaunch loads both new lessons. Food is
        // created after Animals, which is why newest-first lists it first.
        scenario.close()
        lessonWith("Animals")
        lessonWith("Food")
        launch()
        waitFor("Food")
        assertEquals(listOf("Food", "Animals"), viewModel().uiState.value.lessons.map { it.title })
        // Both lessons come from lessonWith's fixed German to English pair, so the language line
        // appears once per lesson.
        assertEquals(2, compose.onAllNodes(hasText("German → English")).fetchSemanticsNodes().size)
    }

    @Test
    fun tutorialShowsOnFirstStartUntilFinishedAndSettingsShowItAgain() {
        launch(tutorialDone = false)
        // tutorial_progress with 1 and 4 is the first of the four tutorial pages.
        waitFor(text(R.string.tutorial_progress, 1, 4))
        // Three Next clicks move from page 1 to page 4, the theme page, where the button becomes
        // "get started".
        repeat(3) { click(text(R.string.action_next)) }
        waitFor(text(R.string.tutorial_page_theme_title))
        click(text(R.string.tutorial_get_started))
        waitFor(text(R.string.lessons_empty_title))
        // The restart does not write the flag, so seeing the lessons page proves that finishing
        // the tutorial stored its completion.
        restart()
        waitFor(text(R.string.lessons_empty_title))
        assertFalse(viewModel().uiState.value.tutorialVisible)
        clickIcon(text(R.string.a11y_open_settings))
        click(text(R.string.settings_reset_tutorial))
        waitFor(text(R.string.tutorial_progress, 1, 4))
    }

    @Test
    fun lessonsAreCreatedOpenedAndDeletedAfterConfirmation() {
        launch()
        // Language names are typed freely. The assertion below checks that "Deutsch" becomes code
        // "de" and that "Klingon (TNG)", with its space and parentheses, becomes "klingon-tng".
        createLesson("Animals", "Deutsch", "Klingon (TNG)")
        waitFor(text(R.string.vocabulary_empty_title))
        val lesson = viewModel().uiState.value.selectedLesson!!
        assertEquals("de" to "klingon-tng", lesson.sourceLanguage.code to lesson.targetLanguage.code)
        clickIcon(text(R.string.a11y_navigate_back))
        // The lesson row shows the language names exactly as typed, joined by an arrow.
        click("Deutsch → Klingon (TNG)")
        waitFor(text(R.string.vocabulary_empty_title))
        clickIcon(text(R.string.a11y_navigate_back))
        // Only one lesson exists, so index 0 is its delete icon. Deleting also needs the dialog's
        // confirm button.
        clickIcon(text(R.string.a11y_delete_item))
        click(text(R.string.action_delete))
        waitFor(text(R.string.lessons_empty_title))
        assertTrue(repository.getLessons().isEmpty())
    }

    @Test
    fun aBlankLessonTitleIsRefusedAndItsErrorShownUntilDismissed() {
        launch()
        // A title of only spaces is refused. The error text is matched as a literal string, not as
        // a resource.
        createLesson("  ", "German", "English")
        waitFor("Lesson title must not be blank")
        click(text(R.string.action_close))
        waitUntilGone("Lesson title must not be blank")
        assertTrue(repository.getLessons().isEmpty())
    }

    @Test
    fun aLessonShowsItsStatisticsAndItsWordPairsAreAddedEditedAndDeleted() {
        val lesson = lessonWith("Animals", "Hund" to "dog")
        // An attempt with 1 correct of 2 questions yields one completed test at 50 percent.
        repository.recordQuizAttempt(QuizAttempt(0, lesson.id, 1, 2))
        launch()
        click("Animals")
        // getQuantityString with count 1 picks the singular form and fills it with 1.
        waitFor(context.resources.getQuantityString(R.plurals.statistics_completed_tests, 1, 1))
        waitFor(text(R.string.statistics_percentage, 50))
        clickIcon(text(R.string.a11y_add_vocabulary))
        type(text(R.string.vocabulary_source_term_label), "Katze")
        type(text(R.string.vocabulary_target_term_label), "cat")
        type(text(R.string.vocabulary_note_label), "pet")
        click(text(R.string.action_save))
        waitFor("pet")
        // The new pair comes after Hund, so the list is in creation order.
        assertEquals(listOf("Hund", "Katze"), viewModel().uiState.value.vocabulary.map { it.sourceText })
        // Index 1 is the Katze row. Only the field holding "cat" is replaced.
        clickIcon(text(R.string.a11y_edit_item), index = 1)
        compose.onNode(hasSetTextAction() and hasText("cat")).performTextReplacement("kitten")
        click(text(R.string.action_save))
        waitFor("kitten")
        // After the edit, index 0 is the Hund row, so deleting it leaves only Katze to kitten.
        clickIcon(text(R.string.a11y_delete_item))
        click(text(R.string.action_delete))
        waitUntilGone("Hund")
        assertEquals(listOf("Katze" to "kitten"), repository.getVocabularyForLesson(lesson.id).map { it.sourceText to it.targetText })
        clickIcon(text(R.string.a11y_navigate_back))
        waitFor(text(R.string.lessons_title))
        // Going back from the lesson clears selectedLesson.
        assertEquals(null, viewModel().uiState.value.selectedLesson)
    }

    @Test
    fun settingsApplyThemeAndLanguageAtOnceAndKeepThemAfterARestart() {
        launch()
        clickIcon(text(R.string.a11y_open_settings))
        waitFor(text(R.string.settings_version, BuildConfig.VERSION_NAME))
        // The light theme gives the title a dark colour, below 0.5 luminance. Dark mode is
        // expected to lift it above 0.5.
        assertTrue(titleColor().luminance() < 0.5f)
        click(text(R.string.settings_theme_dark))
        compose.waitUntil(10_000) { titleColor().luminance() > 0.5f }
        click(text(R.string.settings_language_german))
        // A literal German title shows that the language switched without leaving the page.
        waitFor("Einstellungen")
        assertEquals(ThemePreference.DARK, viewModel().uiState.value.themePreference)
        restart()
        // After the restart, the German lessons title shows that the language was kept, and the
        // state check shows that the theme was kept.
        waitFor("Lektionen")
        assertEquals(ThemePreference.DARK, viewModel().uiState.value.themePreference)
    }

    /** The colour that the theme gives the Settings page's title text. */
    private fun titleColor(): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list with the node's layout, whose input style holds the
        // colour the theme resolved. single() fails unless exactly one layout comes back.
        compose.onNodeWithText(text(R.string.settings_title)).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.single().layoutInput.style.color
    }

    private fun createLesson(title: String, source: String, target: String) {
        clickIcon(text(R.string.a11y_add_lesson))
        type(text(R.string.lesson_name_label), title)
        type(text(R.string.lesson_source_language_label), source)
        type(text(R.string.lesson_target_language_label), target)
        click(text(R.string.lesson_create))
    }
}
