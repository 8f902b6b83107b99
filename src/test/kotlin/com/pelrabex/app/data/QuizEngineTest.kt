/*
 * Unit tests of QuizEngine's question count, session building and answer checking. They use fixed
 * entries and a seeded Random, so sessions can be repeated exactly.
 */
package com.pelrabex.app.data

import com.pelrabex.app.model.QuizAmount
import com.pelrabex.app.model.QuizDirection
import com.pelrabex.app.model.VocabularyEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.random.Random

class QuizEngineTest {
    /**
     * Ten entries with ids 1 to 10. Their texts are built from the id, so each question's prompt
     * and answer can be checked against its vocabularyId.
     */
    private val entries = (1L..10L).map { VocabularyEntry(it, 1, "source$it", "target$it") }

    @Test
    fun questionCountCapsAbsoluteAmountsAndRoundsPercentagesUpToAtLeastOne() {
        // With zero entries there are zero questions, whatever the amount.
        assertEquals(0, QuizEngine.questionCount(0, QuizAmount.Absolute(5)))
        assertEquals(4, QuizEngine.questionCount(4, QuizAmount.Absolute(5)))
        // 10 percent of 25 is 2.5, rounded up to 3. 1 percent of 3 is 0.03, which is raised to the
        // minimum of 1.
        assertEquals(3, QuizEngine.questionCount(25, QuizAmount.Percentage(10)))
        assertEquals(1, QuizEngine.questionCount(3, QuizAmount.Percentage(1)))
    }

    @Test
    fun aSessionAsksDistinctEntriesInTheChosenDirection() {
        val forward = QuizEngine.createSession(entries, QuizAmount.Absolute(4), QuizDirection.SOURCE_TO_TARGET, Random(1))
        assertEquals(4, forward.map { it.vocabularyId }.distinct().size)
        assertTrue(forward.all { it.prompt == "source${it.vocabularyId}" && it.expectedAnswer == "target${it.vocabularyId}" })
        val backward = QuizEngine.createSession(entries, QuizAmount.Percentage(100), QuizDirection.TARGET_TO_SOURCE, Random(1))
        assertTrue(backward.all { it.prompt == "target${it.vocabularyId}" && it.expectedAnswer == "source${it.vocabularyId}" })
        val mixed = QuizEngine.createSession(entries, QuizAmount.Percentage(100), QuizDirection.MIXED, Random(1))
        assertEquals(setOf(QuizDirection.SOURCE_TO_TARGET, QuizDirection.TARGET_TO_SOURCE), mixed.map { it.direction }.toSet())
        // The same seed gives an identical mixed session.
        assertEquals(mixed, QuizEngine.createSession(entries, QuizAmount.Percentage(100), QuizDirection.MIXED, Random(1)))
    }

    @Test
    fun answersCompareIgnoringCaseOuterAndRepeatedWhitespaceAndAccentForm() {
        // An E followed by a combining acute accent, a tab and mixed case still match "café noir".
        // Without the accent the answer is wrong.
        assertTrue(QuizEngine.evaluate("  CAFE\u0301\tNoir ", "café noir").isCorrect)
        assertFalse(QuizEngine.evaluate("cafe noir", "café noir").isCorrect)
    }
}
