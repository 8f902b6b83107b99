package com.pelrabex.app.model

/**
 * A quiz prompt alongside the expected answer.
 */
data class QuizPrompt(
    val vocabularyId: Long,
    val prompt: String,
    val expectedAnswer: String,
    val direction: QuizDirection
)
