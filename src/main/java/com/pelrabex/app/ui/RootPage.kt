/*
 * Chooses which page to show from a saved page value and the app state, and supplies a shared page
 * frame with a title bar and back handling. RootPages checks its branches in order: the settings
 * page, then whether a lesson is selected, then the learn and quiz pages, then a pending import
 * draft, and finally the lesson page. The quiz branch reads the view model's session to pick
 * setup, play or results, and the exits call clearQuiz so the next visit starts at setup again.
 */
package com.pelrabex.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.pelrabex.app.AppUiState
import com.pelrabex.app.AppViewModel
import com.pelrabex.app.R

/**
 * QUIZ_SETUP covers setup, the running quiz and its results; which of these shows depends on the
 * session in the state.
 */
private enum class RootPage { LESSONS, SETTINGS, QUIZ_SETUP, LEARN }

/**
 * Switches between the pages. LESSONS shows the list, or the open lesson with its import review;
 * QUIZ_SETUP goes on to the quiz and its results once a session exists.
 */
@Composable
fun RootPages(state: AppUiState, viewModel: AppViewModel) {
    // The enum value survives recreation of the activity, so the same page comes back after a
    // rotation.
    var page by rememberSaveable { mutableStateOf(RootPage.LESSONS) }
    val lesson = state.selectedLesson
    // Going back to LESSONS while a lesson is selected shows that lesson's page, or its import
    // review, rather than the list.
    val toLesson = { page = RootPage.LESSONS }
    when {
        // Settings is checked before the lesson, so it opens from the list even when no lesson is
        // selected.
        page == RootPage.SETTINGS -> SettingsScreen(state, viewModel, onBack = toLesson)
        lesson == null -> LessonsScreen(
            state,
            viewModel,
            onOpenSettings = { page = RootPage.SETTINGS },
        )
        // Here lesson is known to be non-null because the branch above catches null.
        page == RootPage.LEARN -> LearnScreen(lesson.title, state.vocabulary, onBack = toLesson)
        page == RootPage.QUIZ_SETUP -> {
            val session = state.quizSession
            // The quiz is cleared before the page changes, so an old session is never shown when
            // QUIZ_SETUP is entered again.
            val leaveQuiz = { viewModel.clearQuiz(); page = RootPage.LESSONS }
            when {
                // Once startQuiz puts a session into the state, the next recomposition shows
                // QuizScreen.
                session == null -> QuizSetupScreen(state.vocabulary, viewModel::startQuiz, onBack = toLesson)
                session.complete -> QuizResultsScreen(state, session, onBack = leaveQuiz)
                else -> QuizScreen(session, viewModel, onExit = leaveQuiz)
            }
        }
        // A pending import draft is shown in place of the lesson page.
        state.importDraft != null -> ImportReviewScreen(state.importDraft, viewModel)
        else -> LessonScreen(
            state,
            lesson,
            viewModel,
            onQuiz = { page = RootPage.QUIZ_SETUP },
            onLearn = { page = RootPage.LEARN },
        )
    }
}

/** A page with its title bar; a back arrow and the system back run onBack where one is given. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PageScaffold(
    title: String,
    onBack: (() -> Unit)?,
    actions: @Composable () -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    // Without onBack no handler is registered, so the system back goes to any handler further out.
    if (onBack != null) BackHandler(onBack = onBack)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    if (onBack != null) {
                        // The arrow and the system back run the same callback.
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.a11y_navigate_back))
                        }
                    }
                },
                actions = { actions() },
            )
        },
        floatingActionButton = floatingActionButton,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding), content = content)
    }
}
