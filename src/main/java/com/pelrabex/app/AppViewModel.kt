/*
 * Holds all screen state for the vocabulary trainer in one StateFlow of AppUiState, which each
 * action replaces through copy inside update. Repository work runs through ioAction on the IO
 * dispatcher, and any failure ends in showError, which fills errorMessage. A lesson is opened to
 * load its vocabulary and statistics. Image recognition then creates an import draft that the user
 * edits and confirms, and quizzes run over the loaded vocabulary, with an attempt recorded once
 * the last prompt is answered or skipped. Tutorial and theme choices persist in SharedPreferences
 * and are read back when the state is first built.
 */
package com.pelrabex.app

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pelrabex.app.data.QuizEngine
import com.pelrabex.app.data.SQLiteVocabularyRepository
import com.pelrabex.app.data.VocabularyDatabaseHelper
import com.pelrabex.app.data.VocabularyRepository
import com.pelrabex.app.model.ImageImport
import com.pelrabex.app.model.ImageImportStatus
import com.pelrabex.app.model.Language
import com.pelrabex.app.model.Lesson
import com.pelrabex.app.model.LessonStatistics
import com.pelrabex.app.model.QuizAmount
import com.pelrabex.app.model.QuizAttempt
import com.pelrabex.app.model.QuizDirection
import com.pelrabex.app.model.VocabularyEntry
import com.pelrabex.app.ocr.ImageVocabularyRecognizer
import com.pelrabex.app.ocr.ParsedVocabularyPair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val preferences = application.getSharedPreferences(PREFERENCES, Application.MODE_PRIVATE)
    private val repository: VocabularyRepository = SQLiteVocabularyRepository(VocabularyDatabaseHelper(application))
    private val recognizer = ImageVocabularyRecognizer(application)
    /**
     * The tutorial shows until its flag is stored. A stored theme name that no longer matches a
     * ThemePreference constant makes valueOf throw, and runCatching turns that into SYSTEM.
     */
    private val _uiState = MutableStateFlow(
        AppUiState(
            tutorialVisible = !preferences.getBoolean(KEY_TUTORIAL_COMPLETE, false),
            themePreference = runCatching { ThemePreference.valueOf(preferences.getString(KEY_THEME, null) ?: ThemePreference.SYSTEM.name) }
                .getOrDefault(ThemePreference.SYSTEM)
        )
    )
    val uiState: StateFlow<AppUiState> = _uiState.asStateFlow()

    /**
     * The lesson list is loaded as soon as the ViewModel exists; isLoading becomes false only
     * after that query returns.
     */
    init { refreshLessons() }

    fun refreshLessons() = ioAction {
        val lessons = repository.getLessons()
        _uiState.update { it.copy(lessons = lessons, isLoading = false) }
    }

    fun openLesson(id: Long) = ioAction {
        // An id with no stored lesson ends the action silently, leaving the current selection
        // untouched.
        val lesson = repository.getLesson(id) ?: return@ioAction
        val vocabulary = repository.getVocabularyForLesson(id)
        val statistics = repository.getLessonStatistics(id)
        _uiState.update { it.copy(selectedLesson = lesson, lessonStatistics = statistics, vocabulary = vocabulary, isLoading = false) }
    }

    /**
     * Clears every lesson-scoped field, including any open import draft and quiz, then reloads the
     * lesson list from the repository.
     */
    fun closeLesson() {
        _uiState.update {
            it.copy(
                selectedLesson = null,
                lessonStatistics = null,
                vocabulary = emptyList(),
                importDraft = null,
                quizSession = null
            )
        }
        refreshLessons()
    }

    fun createLesson(title: String, sourceLanguage: String, targetLanguage: String, onCreated: (Long) -> Unit) = ioAction {
        // The lesson is passed with id 0, and the id of the lesson returned by the repository is
        // used from here on. Statistics start as a fresh LessonStatistics instead of a query.
        val lesson = repository.createLesson(Lesson(0, title.trim(), language(sourceLanguage), language(targetLanguage)))
        val lessons = repository.getLessons()
        _uiState.update { it.copy(lessons = lessons, selectedLesson = lesson, lessonStatistics = LessonStatistics(lesson.id), vocabulary = emptyList()) }
        // The callback runs on the main thread only after the state already holds the new lesson,
        // so navigation can read it.
        withContext(Dispatchers.Main) { onCreated(lesson.id) }
    }

    fun deleteLesson(id: Long, onDeleted: () -> Unit = {}) = ioAction {
        repository.deleteLesson(id)
        val lessons = repository.getLessons()
        _uiState.update { it.copy(lessons = lessons, selectedLesson = null, lessonStatistics = null, vocabulary = emptyList()) }
        withContext(Dispatchers.Main) { onDeleted() }
    }

    fun addVocabulary(source: String, target: String, notes: String? = null) {
        // The lesson is captured before launching; with no selected lesson nothing is stored.
        // Notes that trim to empty are saved as null.
        val lesson = _uiState.value.selectedLesson ?: return
        ioAction {
            repository.createVocabularyEntry(VocabularyEntry(0, lesson.id, source.trim(), target.trim(), notes?.trim()?.ifEmpty { null }))
            reloadVocabulary(lesson.id)
        }
    }

    /**
     * Reloads by the entry's own lessonId rather than the selected lesson, and stamps the edit
     * time.
     */
    fun updateVocabulary(entry: VocabularyEntry, source: String, target: String, notes: String?) = ioAction {
        repository.updateVocabularyEntry(entry.copy(sourceText = source.trim(), targetText = target.trim(), notes = notes?.trim()?.ifEmpty { null }, updatedAtEpochMillis = System.currentTimeMillis()))
        reloadVocabulary(entry.lessonId)
    }

    fun deleteVocabulary(entryId: Long) {
        val lessonId = _uiState.value.selectedLesson?.id ?: return
        ioAction {
            repository.deleteVocabularyEntry(entryId)
            reloadVocabulary(lessonId)
        }
    }

    /**
     * isRecognizingImage is set before the coroutine starts so the UI can show progress at once.
     * An import row is stored and marked PROCESSING before recognition; if recognition throws, the
     * row is marked FAILED with the message and time, and the error is rethrown so onFailure
     * reports it.
     */
    fun recognizeImage(uri: Uri) {
        val lesson = _uiState.value.selectedLesson ?: return
        _uiState.update { it.copy(isRecognizingImage = true, errorMessage = null) }
        viewModelScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    val pendingImport = repository.createImageImport(ImageImport(0, lesson.id, uri.toString()))
                    repository.updateImageImport(pendingImport.id, ImageImportStatus.PROCESSING)
                    try {
                        pendingImport to recognizer.recognize(uri)
                    } catch (error: Throwable) {
                        repository.updateImageImport(pendingImport.id, ImageImportStatus.FAILED, errorMessage = error.message, completedAtEpochMillis = System.currentTimeMillis())
                        throw error
                    }
                }
            }.onSuccess { (pendingImport, pairs) ->
                _uiState.update { it.copy(isRecognizingImage = false, importDraft = ImportDraft(pendingImport.id, lesson.id, uri.toString(), pairs)) }
            }.onFailure { error -> showError(error) }
        }
    }

    /**
     * Does nothing when no draft is open.
     */
    fun updateImportPairs(pairs: List<ParsedVocabularyPair>) {
        _uiState.update { state -> state.copy(importDraft = state.importDraft?.copy(pairs = pairs)) }
    }

    /**
     * Only clears the in-memory draft; the stored import row is left as it is.
     */
    fun cancelImport() {
        _uiState.update { it.copy(importDraft = null, isRecognizingImage = false) }
    }

    fun confirmImport() {
        val draft = _uiState.value.importDraft ?: return
        // Pairs with a blank side are dropped: of three pairs where one has an empty target, two
        // entries are stored. If none remain, nothing is saved and the draft stays open.
        val finalPairs = draft.pairs.filter { it.source.isNotBlank() && it.target.isNotBlank() }
        if (finalPairs.isEmpty()) return
        ioAction {
            repository.completeImageImport(draft.importId, finalPairs.map { VocabularyEntry(0, draft.lessonId, it.source.trim(), it.target.trim()) })
            reloadVocabulary(draft.lessonId)
            _uiState.update { it.copy(importDraft = null) }
        }
    }

    fun startQuiz(amount: QuizAmount, direction: QuizDirection) {
        // Prompts come from whatever vocabulary is currently loaded for the selected lesson.
        val prompts = QuizEngine.createSession(_uiState.value.vocabulary, amount, direction)
        _uiState.update { it.copy(quizSession = QuizSessionState(prompts)) }
    }

    /**
     * Stores the evaluation without advancing; continueQuiz needs this checked result before it
     * moves on.
     */
    fun checkAnswer(answer: String) {
        val session = _uiState.value.quizSession ?: return
        val prompt = session.currentPrompt ?: return
        _uiState.update {
            it.copy(quizSession = session.copy(checkedAnswer = QuizEngine.evaluate(answer, prompt.expectedAnswer)))
        }
    }

    fun continueQuiz() {
        val session = _uiState.value.quizSession ?: return
        if (session.complete) return
        val result = session.checkedAnswer
        val prompt = session.currentPrompt
        if (result == null || prompt == null) return
        val responses = session.responses + QuizResponse(
            prompt = prompt,
            answer = result.givenAnswer,
            isCorrect = result.isCorrect
        )
        // With five prompts lastIndex is 4, so answering at index 4 sets complete and keeps the
        // index at 4 instead of stepping past the end.
        val finished = session.currentIndex >= session.prompts.lastIndex
        val updatedSession = session.copy(
            checkedAnswer = null,
            responses = responses,
            currentIndex = if (finished) session.currentIndex else session.currentIndex + 1,
            complete = finished
        )
        _uiState.update { it.copy(quizSession = updatedSession) }
        if (finished) recordCompletedQuiz(updatedSession)
    }

    fun skipQuestion() {
        val session = _uiState.value.quizSession ?: return
        if (session.complete) return
        val prompt = session.currentPrompt ?: return
        // Skipping needs no checked answer and records an empty, incorrect response.
        val responses = session.responses + QuizResponse(prompt, answer = "", isCorrect = false)
        val finished = session.currentIndex >= session.prompts.lastIndex
        val updatedSession = session.copy(
            checkedAnswer = null,
            responses = responses,
            currentIndex = if (finished) session.currentIndex else session.currentIndex + 1,
            complete = finished
        )
        _uiState.update { it.copy(quizSession = updatedSession) }
        if (finished) recordCompletedQuiz(updatedSession)
    }

    fun clearQuiz() = _uiState.update { it.copy(quizSession = null) }

    /**
     * apply writes the flag in the background, while the state hides the tutorial immediately.
     */
    fun finishTutorial() {
        preferences.edit().putBoolean(KEY_TUTORIAL_COMPLETE, true).apply()
        _uiState.update { it.copy(tutorialVisible = false) }
    }

    fun showTutorial() = _uiState.update { it.copy(tutorialVisible = true) }

    /**
     * The enum name stored here is what the initial state parses back with valueOf.
     */
    fun setTheme(theme: ThemePreference) {
        preferences.edit().putString(KEY_THEME, theme.name).apply()
        _uiState.update { it.copy(themePreference = theme) }
    }

    fun clearError() = _uiState.update { it.copy(errorMessage = null, isRecognizingImage = false) }

    /**
     * Lets callers surface a message for failures that happen outside this ViewModel, also
     * stopping the recognition indicator.
     */
    fun reportError(message: String) {
        _uiState.update { it.copy(isRecognizingImage = false, errorMessage = message) }
    }

    /**
     * Records an attempt only for a completed, not yet recorded session with at least one
     * response, so a second call for the same session writes nothing.
     */
    private fun recordCompletedQuiz(session: QuizSessionState) {
        val lessonId = _uiState.value.selectedLesson?.id ?: return
        if (!session.complete || session.statisticsRecorded || session.responses.isEmpty()) return
        ioAction {
            repository.recordQuizAttempt(QuizAttempt(0, lessonId, session.correctCount, session.responses.size))
            val statistics = repository.getLessonStatistics(lessonId)
            _uiState.update { state ->
                state.copy(
                    lessonStatistics = if (state.selectedLesson?.id == lessonId) statistics else state.lessonStatistics,
                    quizSession = state.quizSession?.let { activeSession ->
                        if (activeSession.complete && activeSession.responses == session.responses) {
                            activeSession.copy(statisticsRecorded = true)
                        } else {
                            activeSession
                        }
                    }
                )
            }
        }
    }

    /**
     * Suspend helper called from inside ioAction blocks, so the query already runs on the IO
     * dispatcher.
     */
    private suspend fun reloadVocabulary(lessonId: Long) {
        val vocabulary = repository.getVocabularyForLesson(lessonId)
        _uiState.update { it.copy(vocabulary = vocabulary) }
    }

    // Runs the block on the IO dispatcher and reports any failure as an error message.
    private fun ioAction(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) { block() }
            } catch (error: Throwable) {
                showError(error)
            }
        }
    }

    /**
     * Resets both progress flags so no spinner stays on, and falls back to a fixed message when
     * the error has no usable text.
     */
    private fun showError(error: Throwable) {
        _uiState.update { it.copy(isLoading = false, isRecognizingImage = false, errorMessage = error.localizedMessage.ifNullOrBlank { "Unexpected error" }) }
    }

    private fun String?.ifNullOrBlank(fallback: () -> String): String = if (isNullOrBlank()) fallback() else this

    // Maps a display name to a language code; unknown names get a slug of at most 12 characters.
    private fun language(displayName: String): Language {
        val cleanName = displayName.trim()
        val knownCodes = mapOf(
            "english" to "en", "englisch" to "en",
            "german" to "de", "deutsch" to "de",
            "french" to "fr", "französisch" to "fr",
            "spanish" to "es", "spanisch" to "es",
            "italian" to "it", "italienisch" to "it",
            "latin" to "la", "latein" to "la"
        )
        val normalized = cleanName.lowercase()
        // Unknown names become slugs: "Brazilian Portuguese" gives "brazilian-po". A name with no
        // ASCII letters or digits collapses to dashes, trims to empty and becomes "custom".
        val code = knownCodes[normalized] ?: normalized.replace(Regex("[^a-z0-9]+"), "-").trim('-').take(12).ifBlank { "custom" }
        return Language(code, cleanName)
    }

    companion object {
        /**
         * Internal, so other code in the module can open the same preferences file.
         */
        internal const val PREFERENCES = "vocab_trainer_preferences"
        private const val KEY_TUTORIAL_COMPLETE = "tutorial_complete"
        private const val KEY_THEME = "theme"
    }
}
