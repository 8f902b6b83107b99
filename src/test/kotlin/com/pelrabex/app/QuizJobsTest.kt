package com.pelrabex.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * Drives the quiz and flashcard screens on seeded lessons. Questions come in random order, so the
 * test reads the current prompt from AppViewModel to know the expected answer.
 */
class QuizJobsTest : AppUiTest() {
    @Test
    fun aQuizIsSetUpAnsweredAndRecordedAndLeavingMidQuizAsksFirst() {
        val lesson = lessonWith("Animals", "Hund" to "dog", "Katze" to "cat", "Maus" to "mouse")
        launch()
        click("Animals")
        click(text(R.string.quiz_title))
        // 50 percent of 3 words shows 2 selected, so 1.5 is rounded up.
        click(text(R.string.quiz_amount_percent_value, 50))
        waitFor(text(R.string.quiz_selected_summary, 2))
        // An amount of 5 with only 3 words is capped at 3.
        click(text(R.string.quiz_amount_count_value, 5))
        waitFor(text(R.string.quiz_selected_summary, 3))
        click(text(R.string.quiz_start))
        waitFor(text(R.string.quiz_question_progress, 1, 3))
        // Leaving mid-quiz asks for confirmation first. After it is confirmed, no attempt is
        // recorded and the session is cleared.
        clickIcon(text(R.string.a11y_navigate_back))
        click(text(R.string.quiz_exit_confirm))
        waitFor(text(R.string.statistics_no_tests))
        assertNull(viewModel().uiState.value.quizSession)

        click(text(R.string.quiz_title))
        click(text(R.string.quiz_start))
        val answers = mapOf("Hund" to "dog", "Katze" to "cat", "Maus" to "mouse")
        // Upper case plus a trailing space still counts as correct.
        answer(answers.getValue(currentPrompt()).uppercase() + " ")
        waitFor(text(R.string.quiz_answer_correct))
        click(text(R.string.quiz_continue))
        waitFor(text(R.string.quiz_question_progress, 2, 3))
        val expected = answers.getValue(currentPrompt())
        answer("wrong")
        waitFor(text(R.string.quiz_answer_incorrect))
        waitFor(text(R.string.quiz_correct_answer, expected))
        click(text(R.string.quiz_continue))
        // The skipped third question counts as not correct. 1 of 3 is shown as 33 percent, in both
        // the result and the lesson statistics.
        click(text(R.string.quiz_skip_question))
        waitFor(text(R.string.quiz_result_percent, 33))
        waitFor(text(R.string.quiz_result_keep_practising))
        waitFor(text(R.string.quiz_result_score, 1, 3))
        waitFor(text(R.string.statistics_result_summary, 33, 1))
        assertEquals(1, repository.getLessonStatistics(lesson.id).completedTests)
        click(text(R.string.quiz_result_back_to_lesson))
        waitFor(text(R.string.statistics_percentage, 33))
        assertNull(viewModel().uiState.value.quizSession)
    }

    @Test
    fun aQuizNeedsVocabulary() {
        lessonWith("Empty")
        launch()
        click("Empty")
        click(text(R.string.quiz_title))
        waitFor(text(R.string.quiz_not_enough_title))
        assertEquals(0, compose.onAllNodes(hasText(text(R.string.quiz_start))).fetchSemanticsNodes().size)
    }

    @Test
    fun flashcardsFlipAndStepThroughTheLessonOrShowTheEmptyState() {
        lessonWith("Empty")
        lessonWith("Animals", "Hund" to "dog", "Katze" to "cat")
        launch()
        click("Animals")
        click(text(R.string.learn_title))
        waitFor(text(R.string.learn_progress, 1, 2))
        // Clicking the card shows "dog"; clicking again shows "Hund" again.
        click("Hund")
        click("dog")
        waitFor("Hund")
        click(text(R.string.learn_next))
        waitFor(text(R.string.learn_progress, 2, 2))
        waitFor("Katze")
        click(text(R.string.learn_previous))
        waitFor("Hund")
        clickIcon(text(R.string.a11y_navigate_back))
        clickIcon(text(R.string.a11y_navigate_back))
        click("Empty")
        click(text(R.string.learn_title))
        waitFor(text(R.string.learn_empty_title))
    }

    /**
     * Both !! fail the test if no session or no current prompt exists.
     */
    private fun currentPrompt(): String = viewModel().uiState.value.quizSession!!.currentPrompt!!.prompt

    private fun answer(value: String) {
        // The quiz page has one editable field, so hasSetTextAction alone finds it.
        compose.onNode(hasSetTextAction()).performTextInput(value)
        click(text(R.string.quiz_check_answer))
    }
}
