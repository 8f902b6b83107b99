package com.pelrabex.app.model

/**
 * Domain model representing the outcome of a completed quiz attempt.
 */
data class QuizAttempt(
    val id: Long = 0,
    val lessonId: Long,
    val correctAnswers: Int,
    val totalAnswers: Int,
    val completedAtEpochMillis: Long = System.currentTimeMillis()
) {
    /**
     * Unlike LessonStatistics, totalAnswers must be positive, so an attempt always holds at least
     * one answer.
     */
    init {
        require(lessonId > 0)
        require(totalAnswers > 0)
        require(correctAnswers in 0..totalAnswers)
        require(completedAtEpochMillis >= 0)
    }
}
