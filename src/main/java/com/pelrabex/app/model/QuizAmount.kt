package com.pelrabex.app.model

/**
 * Number of vocabulary items to include in a quiz.
 */
sealed interface QuizAmount {
    data class Absolute(val value: Int) : QuizAmount {
        init {
            require(value > 0) { "Absolute amount must be positive" }
        }
    }

    /**
     * Both bounds are inclusive: 1 and 100 are accepted, 0 and 101 throw.
     */
    data class Percentage(val value: Int) : QuizAmount {
        init {
            require(value in 1..100) { "Percentage must be between 1 and 100" }
        }
    }
}
