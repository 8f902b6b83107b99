/*
 * Builds the settings page and the first-start tutorial as full pages on PageScaffold. The
 * settings page reads the theme from AppUiState and the language from the LocalAppLanguage
 * composition local. A theme pick goes to AppViewModel.setTheme, a language pick to the select
 * callback that the composition local carries, and the tutorial button to
 * AppViewModel.showTutorial. The tutorial keeps its page index in saveable local state and only
 * calls onFinish on its last page, leaving what finishing means to the caller.
 */
package com.pelrabex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pelrabex.app.AppLanguage
import com.pelrabex.app.AppUiState
import com.pelrabex.app.AppViewModel
import com.pelrabex.app.BuildConfig
import com.pelrabex.app.LocalAppLanguage
import com.pelrabex.app.R
import com.pelrabex.app.ThemePreference

/** Theme and app language, applied at once; the tutorial again; the app's version. */
@Composable
internal fun SettingsScreen(state: AppUiState, viewModel: AppViewModel, onBack: () -> Unit) {
    // The language and its setter both come from the composition local rather than from
    // AppUiState, so this page holds no language state of its own.
    val language = LocalAppLanguage.current
    PageScaffold(title = stringResource(R.string.settings_title), onBack = onBack) {
        // The column scrolls, so the version line at the bottom can still be reached on a short
        // screen.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.settings_appearance_title), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.settings_theme_label))
            // Each option pairs a ThemePreference with its label; the current
            // state.themePreference and viewModel::setTheme go along with it, so a pick reaches
            // the view model and comes back through AppUiState.
            Choices(
                listOf(
                    ThemePreference.SYSTEM to stringResource(R.string.settings_theme_system),
                    ThemePreference.LIGHT to stringResource(R.string.settings_theme_light),
                    ThemePreference.DARK to stringResource(R.string.settings_theme_dark),
                ),
                state.themePreference,
                viewModel::setTheme,
            )
            Text(stringResource(R.string.settings_language_title), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.settings_language_body))
            // Same shape as the theme choice, but the current value and the callback are
            // language.language and language.select, so this pick does not go through AppViewModel
            // here.
            Choices(
                listOf(
                    AppLanguage.SYSTEM to stringResource(R.string.settings_language_system),
                    AppLanguage.ENGLISH to stringResource(R.string.settings_language_english),
                    AppLanguage.GERMAN to stringResource(R.string.settings_language_german),
                ),
                language.language,
                language.select,
            )
            // Only asks the view model to show the tutorial again; LessonJobsTest shows that it
            // then opens at page 1 of 4.
            OutlinedButton(onClick = viewModel::showTutorial) { Text(stringResource(R.string.settings_reset_tutorial)) }
            Text(stringResource(R.string.settings_about_title), style = MaterialTheme.typography.titleMedium)
            // settings_version is a format string; BuildConfig.VERSION_NAME fills its placeholder.
            Text(stringResource(R.string.settings_version, BuildConfig.VERSION_NAME))
        }
    }
}

/**
 * Each pair is a title resource and a body resource. List order is page order, and the list size
 * of 4 is the total that the progress line and the bar use.
 */
private val TutorialPages = listOf(
    R.string.tutorial_page_lessons_title to R.string.tutorial_page_lessons_body,
    R.string.tutorial_page_quiz_title to R.string.tutorial_page_quiz_body,
    R.string.tutorial_page_import_title to R.string.tutorial_page_import_body,
    R.string.tutorial_page_theme_title to R.string.tutorial_page_theme_body,
)

/** The first-start tutorial: one page at a time with progress; the last page's button ends it. */
@Composable
internal fun TutorialScreen(onFinish: () -> Unit) {
    // rememberSaveable keeps the page index across configuration changes. It starts at 0, the
    // first pair in TutorialPages.
    var page by rememberSaveable { mutableIntStateOf(0) }
    // page stays within 0..lastIndex because it only grows while it is below lastIndex, so this
    // indexing cannot overflow.
    val (title, body) = TutorialPages[page]
    PageScaffold(title = stringResource(R.string.tutorial_title), onBack = null) {
        Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // The page is shown 1-based: index 0 passes 1 and 4.
            Text(stringResource(R.string.tutorial_progress, page + 1, TutorialPages.size))
            // Adding 1f forces float division; page 0 gives 0.25 and page 3 gives 1.0. Plain Int
            // division would show an empty bar until the last page.
            LinearProgressIndicator(progress = { (page + 1f) / TutorialPages.size }, Modifier.fillMaxWidth())
            Text(stringResource(title), style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(body), style = MaterialTheme.typography.bodyLarge)
            // On indexes 0 to 2 the button advances the page. On index 3, the last one, it calls
            // onFinish instead, so finishing is only possible from the last page.
            if (page < TutorialPages.lastIndex) {
                Button(onClick = { page++ }) { Text(stringResource(R.string.action_next)) }
            } else {
                Button(onClick = onFinish) { Text(stringResource(R.string.tutorial_get_started)) }
            }
        }
    }
}
