/*
 * Renders the results page of a finished quiz. QuizResultsScreen reads the session's progress once
 * and picks a heading from the percentage. It passes the heading, percent, total, session and app
 * state to QuizResultsItemContent, whose invoke draws the score circle, heading, score line and
 * optional statistics. That content is the first item of a lazy list, and a back button is the
 * second.
 */
package com.pelrabex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.pelrabex.app.AppUiState
import com.pelrabex.app.QuizSessionState
import com.pelrabex.app.R

/**
 * Holds values already computed by QuizResultsScreen. Heading is a string resource id that invoke
 * resolves with stringResource. Percent and total come from the same progress snapshot, so the
 * circle and the score line agree.
 */
private class QuizResultsItemContent(
    private val heading: Int,
    private val session: QuizSessionState,
    private val total: Int,
    private val state: AppUiState,
    private val percent: Int,
) {
    /**
     * Because invoke is an operator, the screen can call content() inside a LazyColumn item as if
     * it were a composable function.
     */
    @Composable
    operator fun invoke() {
        Column(
            Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A fixed 112 dp circle filled with primaryContainer, with the percent text centred
            // inside it.
            Box(
                Modifier
                    .size(112.dp)
                    .background(
                        MaterialTheme.colorScheme.primaryContainer,
                        CircleShape,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.quiz_result_percent, percent),
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                )
            }

            Text(
                text = stringResource(heading),
                Modifier.padding(top = 18.dp),
                style = MaterialTheme.typography.headlineSmall,
            )
            // Pairs the session's correctCount with the snapshot's total, so 7 correct out of 10
            // formats the score string with 7 and 10.
            Text(
                text = stringResource(R.string.quiz_result_score, session.correctCount, total),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Only show lesson statistics once at least one test has been completed.
            state.lessonStatistics
                ?.takeIf { it.completedTests > 0 }
                ?.let { stats ->
                    Text(
                        text = stringResource(
                            R.string.statistics_result_summary,
                            stats.averageCorrectPercentage,
                            stats.completedTests,
                        ),
                        Modifier.padding(top = 8.dp),
                        color = MaterialTheme.colorScheme.primary,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

        }
    }
}

/**
 * The results of a finished quiz: percentage, a heading by score, the score and, once the attempt
 * is recorded, the lesson's statistics. Back returns to the lesson.
 */
@Composable
internal fun QuizResultsScreen(state: AppUiState, session: QuizSessionState, onBack: () -> Unit) {
    val progress = session.progress()
    val percent = progress.percentageCorrect
    // The branches are checked top-down: 90 or more is excellent, 60 to 89 is good, and anything
    // lower is keep practising. For example, 75 fails the first test and matches the second, so it
    // gets good.
    val heading = when {
        percent >= 90 -> R.string.quiz_result_excellent
        percent >= 60 -> R.string.quiz_result_good
        else -> R.string.quiz_result_keep_practising
    }
    // Rebuilt on every recomposition from fresh values; it keeps no state of its own.
    val content = QuizResultsItemContent(heading, session, progress.total, state, percent)
    PageScaffold(title = stringResource(R.string.quiz_result_title), onBack = onBack) {
        LazyColumn(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            item { content() }
            item {
                // Uses the same onBack as the scaffold, so both back paths lead to the same place.
                Button(onClick = onBack, Modifier.padding(top = 24.dp)) { Text(stringResource(R.string.quiz_result_back_to_lesson)) }
            }
        }
    }
}
