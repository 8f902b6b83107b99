/*
 * Records one quiz answer with its prompt and whether it was judged correct.
 */
package com.pelrabex.app

import com.pelrabex.app.model.QuizPrompt

data class QuizResponse(
    val prompt: QuizPrompt,
    val answer: String,
    val isCorrect: Boolean,
)
