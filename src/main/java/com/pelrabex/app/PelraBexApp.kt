package com.pelrabex.app

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pelrabex.app.ui.AdBannerSlot
import com.pelrabex.app.ui.RootPages
import com.pelrabex.app.ui.TutorialScreen
import com.pelrabex.app.ui.theme.VocabularyTrainerTheme
import kotlinx.coroutines.Dispatchers

/**
 * The app's root: the activity's AppViewModel, the theme that Settings chose, the tutorial or the
 * pages, and any error until it is dismissed.
 */
@Composable
fun PelraBexApp(viewModel: AppViewModel = viewModel()) {
    // AppViewModel updates its state on IO workers; collect it on the main thread, as on a device.
    val state by viewModel.uiState.collectAsStateWithLifecycle(context = Dispatchers.Main.immediate)
    val darkTheme = when (state.themePreference) {
        ThemePreference.SYSTEM -> isSystemInDarkTheme()
        ThemePreference.LIGHT -> false
        ThemePreference.DARK -> true
    }
    VocabularyTrainerTheme(darkTheme = darkTheme) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column {
                Box(Modifier.weight(1f)) {
                    if (state.tutorialVisible) TutorialScreen(onFinish = viewModel::finishTutorial) else RootPages(state, viewModel)
                }
                if (BuildConfig.ADS_BANNER_ENABLED) AdBannerSlot()
            }
        }
        state.errorMessage?.let { message ->
            AlertDialog(
                onDismissRequest = viewModel::clearError,
                title = { Text(stringResource(R.string.error_title)) },
                text = { Text(message) },
                confirmButton = { TextButton(onClick = viewModel::clearError) { Text(stringResource(R.string.action_close)) } },
            )
        }
    }
}
