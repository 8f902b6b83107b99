/*
 * Holds one grading verdict together with both raw answer texts.
 */
package com.pelrabex.app.model

data class AnswerEvaluation(
    val isCorrect: Boolean,
    val givenAnswer: String,
    val expectedAnswer: String,
)
