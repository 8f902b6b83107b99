package com.pelrabex.app

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Starts the app as on a device's first start: launches MainActivity under Robolectric, prints the
 * screen it shows, goes through the tutorial and prints the lessons page. Run by the README's start
 * command; its name keeps it out of the test run.
 */
@RunWith(AndroidJUnit4::class)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForIdle()
            printScreen("First screen")
            while (compose.onAllNodes(hasText(context.getString(R.string.action_next))).fetchSemanticsNodes().isNotEmpty()) {
                compose.onNodeWithText(context.getString(R.string.action_next)).performClick()
            }
            compose.onNodeWithText(context.getString(R.string.tutorial_get_started)).performClick()
            compose.waitUntil(10_000) {
                compose.onAllNodes(hasText(context.getString(R.string.status_loading))).fetchSemanticsNodes().isEmpty()
            }
            printScreen("Lessons page")
        }
    }

    private fun printScreen(heading: String) {
        println("== $heading ==")
        compose.onAllNodes(SemanticsMatcher("shows text or a description") { true }).fetchSemanticsNodes().forEach { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.let { println(it.joinToString(" ")) }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.let { println("[${it.joinToString(" ")}]") }
        }
    }
}
