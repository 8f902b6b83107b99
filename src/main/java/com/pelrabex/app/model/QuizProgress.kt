/*
 * Counts answered and correct items of a quiz, keeping correct at most answered, at most total.
 */
package com.pelrabex.app.model

/**
 * Summary of quiz progress.
 */
data class QuizProgress(
    val answered: Int,
    val correct: Int,
    val total: Int
) {
    init {
        require(total >= 0)
        require(answered in 0..total)
        require(correct in 0..answered)
    }

    /**
     * Integer division truncates: 2 of 3 gives 66.
     */
    val percentageCorrect: Int
        get() = if (answered == 0) 0 else (correct * 100) / answered
}
