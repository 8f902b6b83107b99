/*
 * Holds quiz totals for one lesson and derives a rounded percentage of correct answers from them.
 */
package com.pelrabex.app.model

import kotlin.math.roundToInt

/**
 * Aggregated quiz statistics for a lesson.
 */
data class LessonStatistics(
    val lessonId: Long,
    val completedTests: Int = 0,
    val correctAnswers: Int = 0,
    val totalAnswers: Int = 0,
    val lastCompletedAtEpochMillis: Long? = null
) {
    init {
        require(lessonId > 0)
        require(completedTests >= 0)
        require(totalAnswers >= 0)
        require(correctAnswers in 0..totalAnswers)
    }

    /**
     * Rounds to the nearest whole number: 2 of 3 correct gives 66.67, so 67; zero answers returns
     * 0.
     */
    val averageCorrectPercentage: Int
        get() = if (totalAnswers == 0) {
            0
        } else {
            ((correctAnswers * 100.0) / totalAnswers).roundToInt()
        }
}
