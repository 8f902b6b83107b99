/*
 * Builds quiz sessions from vocabulary entries and grades typed answers. createSession shuffles
 * the entries, keeps as many as questionCount allows and turns each one into a prompt in the fixed
 * direction or a randomly chosen one. evaluate marks an answer correct when both texts match after
 * normalize. The object keeps no state, and all randomness comes from the passed Random, so a
 * seeded Random yields the same session.
 */
package com.pelrabex.app.data

import com.pelrabex.app.model.AnswerEvaluation
import com.pelrabex.app.model.QuizAmount
import com.pelrabex.app.model.QuizDirection
import com.pelrabex.app.model.QuizPrompt
import com.pelrabex.app.model.VocabularyEntry
import java.text.Normalizer
import java.util.Locale
import kotlin.math.ceil
import kotlin.random.Random

object QuizEngine {
    fun questionCount(available: Int, amount: QuizAmount): Int {
        require(available >= 0) { "Available count must not be negative" }
        // Returning early keeps coerceIn(1, 0) from running, which would throw because its minimum
        // exceeds its maximum.
        if (available == 0) return 0
        return when (amount) {
            is QuizAmount.Absolute -> amount.value.coerceAtMost(available)
            is QuizAmount.Percentage -> ceil(amount.value * available / 100.0).toInt().coerceIn(1, available)
        }
    }

    fun createSession(
        entries: List<VocabularyEntry>,
        amount: QuizAmount,
        direction: QuizDirection,
        random: Random = Random.Default,
    ): List<QuizPrompt> {
        return entries.shuffled(random)
            .take(questionCount(entries.size, amount))
            .map { entry ->
                val promptDirection = when (direction) {
                    // MIXED draws one boolean per entry from the same Random used for shuffling,
                    // so directions vary from prompt to prompt.
                    QuizDirection.MIXED -> if (random.nextBoolean()) {
                        QuizDirection.SOURCE_TO_TARGET
                    } else {
                        QuizDirection.TARGET_TO_SOURCE
                    }
                    QuizDirection.SOURCE_TO_TARGET, QuizDirection.TARGET_TO_SOURCE -> direction
                }
                when (promptDirection) {
                    // This branch only makes the when exhaustive, since promptDirection has
                    // already been resolved above.
                    QuizDirection.MIXED -> error("Mixed direction must be resolved for each prompt")
                    QuizDirection.SOURCE_TO_TARGET -> QuizPrompt(
                        vocabularyId = entry.id,
                        prompt = entry.sourceText,
                        expectedAnswer = entry.targetText,
                        direction = promptDirection,
                    )
                    QuizDirection.TARGET_TO_SOURCE -> QuizPrompt(
                        vocabularyId = entry.id,
                        prompt = entry.targetText,
                        expectedAnswer = entry.sourceText,
                        direction = promptDirection,
                    )
                }
            }
    }

    fun evaluate(givenAnswer: String, expectedAnswer: String): AnswerEvaluation {
        return AnswerEvaluation(
            isCorrect = normalize(givenAnswer) == normalize(expectedAnswer),
            givenAnswer = givenAnswer,
            expectedAnswer = expectedAnswer,
        )
    }

    /**
     * NFC makes composed and decomposed accents compare equal, and Locale.ROOT keeps casing
     * independent of the device locale, so "  Der   Hund\n" becomes "der hund".
     */
    internal fun normalize(value: String): String {
        return Normalizer.normalize(value, Normalizer.Form.NFC)
            .trim()
            .replace(Regex("""\s+"""), " ")
            .lowercase(Locale.ROOT)
    }
}
