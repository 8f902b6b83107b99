/*
 * Tracks a quiz in progress: its prompts, an index into them, the last checked answer, the
 * responses given so far, and completion flags.
 */
package com.pelrabex.app

import com.pelrabex.app.model.AnswerEvaluation
import com.pelrabex.app.model.QuizPrompt

data class QuizSessionState(
    val prompts: List<QuizPrompt>,
    val currentIndex: Int = 0,
    val checkedAnswer: AnswerEvaluation? = null,
    val responses: List<QuizResponse> = emptyList(),
    val complete: Boolean = false,
    val statisticsRecorded: Boolean = false,
) {
    /**
     * Null for an empty list or an index past the end, e.g. index 3 of 3 prompts.
     */
    val currentPrompt: QuizPrompt?
        get() = prompts.getOrNull(currentIndex)

    /**
     * Recounted from responses on every read.
     */
    val correctCount: Int
        get() = responses.count { it.isCorrect }
}
