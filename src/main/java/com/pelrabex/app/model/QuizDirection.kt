package com.pelrabex.app.model

/**
 * Defines which language is shown as prompt and which the learner must provide.
 */
enum class QuizDirection {
    /**
     * Prompt is shown in the lesson's sourceLanguage; the answer is given in targetLanguage.
     */
    SOURCE_TO_TARGET,
    TARGET_TO_SOURCE,
    /** Both directions within one quiz. */
    MIXED
}
