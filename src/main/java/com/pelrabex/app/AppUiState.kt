/*
 * Holds one immutable snapshot of what the app screen shows: lessons, the chosen lesson and its
 * statistics, vocabulary, theme, flags, an import draft, a quiz session and an error.
 */
package com.pelrabex.app

import com.pelrabex.app.model.Lesson
import com.pelrabex.app.model.LessonStatistics
import com.pelrabex.app.model.VocabularyEntry

/**
 * The defaults are the starting state: no data, the system theme, and isLoading set to true.
 */
data class AppUiState(
    val lessons: List<Lesson> = emptyList(),
    val selectedLesson: Lesson? = null,
    val lessonStatistics: LessonStatistics? = null,
    val vocabulary: List<VocabularyEntry> = emptyList(),
    val tutorialVisible: Boolean = false,
    val themePreference: ThemePreference = ThemePreference.SYSTEM,
    val isLoading: Boolean = true,
    val isRecognizingImage: Boolean = false,
    val importDraft: ImportDraft? = null,
    val quizSession: QuizSessionState? = null,
    val errorMessage: String? = null,
)
