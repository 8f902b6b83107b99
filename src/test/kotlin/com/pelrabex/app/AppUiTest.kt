/*
 * Base class for the app's UI tests. A test seeds rows through a repository on the application
 * context, calls launch to start MainActivity, and then finds and clicks nodes by text or content
 * description. The compose rule attaches to whatever activity is running. waitFor and
 * waitUntilGone poll the semantics tree for up to 10 seconds, because a click may change the
 * screen later. The order per test is forgetPreviousApplication, seeding, launch, the test's
 * actions, then closeActivity.
 */
package com.pelrabex.app

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelrabex.app.data.SQLiteVocabularyRepository
import com.pelrabex.app.data.VocabularyDatabaseHelper
import com.pelrabex.app.model.Language
import com.pelrabex.app.model.Lesson
import com.pelrabex.app.model.VocabularyEntry
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith

/** Drives MainActivity as a user would, through the app's own screens and AppViewModel. */
@RunWith(AndroidJUnit4::class)
abstract class AppUiTest {
    /**
     * An empty compose rule starts no activity itself; it works with the activity that launch
     * starts through ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * This repository writes to the same database the app reads. Rows seeded before launch
     * therefore appear on screen, and tests can check stored rows afterwards.
     */
    protected val repository = SQLiteVocabularyRepository(VocabularyDatabaseHelper(context))
    /**
     * Only launch sets this, so closeActivity checks isInitialized for tests that never launch.
     */
    protected lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun forgetPreviousApplication() {
        // lifecycle keeps the first Application's factory in a static; Robolectric gives each test a new one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }
            .set(null, null)
    }

    @After
    fun closeActivity() {
        if (::scenario.isInitialized) scenario.close()
    }

    /** Starts the app, past the tutorial unless it is asked for. */
    protected fun launch(tutorialDone: Boolean = true) {
        // commit writes synchronously, so the flag is stored before the activity starts. The key
        // must match the one the app reads.
        if (tutorialDone) {
            context.getSharedPreferences(AppViewModel.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("tutorial_complete", true).commit()
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    protected fun restart() {
        scenario.close()
        // tutorialDone = false only skips writing the flag. A flag stored earlier, by launch or by
        // finishing the tutorial, stays, so the restarted app shows whatever the persisted state
        // decides.
        launch(tutorialDone = false)
    }

    protected fun viewModel(): AppViewModel {
        lateinit var viewModel: AppViewModel
        // onActivity runs the block on the activity and returns after it. ViewModelProvider gives
        // back the activity's existing AppViewModel, so tests read its live uiState.
        scenario.onActivity { viewModel = ViewModelProvider(it)[AppViewModel::class.java] }
        return viewModel
    }

    protected fun lessonWith(title: String, vararg pairs: Pair<String, String>): Lesson {
        // Id 0 is passed in, and the returned Lesson carries the stored id used for the entries.
        // The languages are fixed at German to English, which is why the lessons list shows
        // "German → English".
        val lesson = repository.createLesson(Lesson(0, title, Language("de", "German"), Language("en", "English")))
        pairs.forEach { (source, target) -> repository.createVocabularyEntry(VocabularyEntry(0, lesson.id, source, target)) }
        return lesson
    }

    protected fun text(id: Int, vararg args: Any): String = context.getString(id, *args)

    /**
     * waitUntil fails the test if no node with this text appears within 10 000 ms.
     */
    protected fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    protected fun waitUntilGone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Waiting first matters because onNodeWithText fails if the node is not there yet. It also
     * fails if more than one node carries the text.
     */
    protected fun click(text: String) {
        waitFor(text)
        scrollToAndClick(compose.onNodeWithText(text))
    }

    /**
     * Icon buttons have no text, so they are found by content description. index picks among
     * repeated icons; for example, index 1 is the second row's edit button.
     */
    protected fun clickIcon(description: String, index: Int = 0) =
        scrollToAndClick(compose.onAllNodesWithContentDescription(description)[index])

    /**
     * performScrollTo fails for a node outside a scrolling container; runCatching ignores that
     * failure so the click still happens.
     */
    private fun scrollToAndClick(node: SemanticsNodeInteraction) {
        // Brings the node into view where it lies below the fold of a scrolling page.
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /**
     * Targets the editable node that also carries the label text. performTextInput inserts the
     * value into what the field already holds.
     */
    protected fun type(label: String, value: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(value)
}
