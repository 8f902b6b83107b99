package com.pelrabex.app

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import java.util.Locale

/** The app languages Settings offers; SYSTEM follows the device's language. */
enum class AppLanguage(val tag: String?) { SYSTEM(null), ENGLISH("en"), GERMAN("de") }

/** The chosen app language and how to change it, for the settings screen. */
class AppLanguageSetting(val language: AppLanguage, val select: (AppLanguage) -> Unit)

val LocalAppLanguage = staticCompositionLocalOf { AppLanguageSetting(AppLanguage.SYSTEM) {} }

/**
 * Composes content with the app language chosen in Settings: its context and configuration carry
 * that locale, so every string resource below follows it. The choice is kept in the app's
 * preferences and read again on the next start.
 */
@Composable
fun LocalizedComposeContent(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val preferences = remember { context.getSharedPreferences(AppViewModel.PREFERENCES, Context.MODE_PRIVATE) }
    var language by remember {
        mutableStateOf(
            runCatching { AppLanguage.valueOf(preferences.getString(KEY_APP_LANGUAGE, null) ?: AppLanguage.SYSTEM.name) }
                .getOrDefault(AppLanguage.SYSTEM)
        )
    }
    val baseConfiguration = LocalConfiguration.current
    val configuration = remember(language, baseConfiguration) {
        Configuration(baseConfiguration).apply { language.tag?.let { setLocale(Locale.forLanguageTag(it)) } }
    }
    val localizedContext = remember(configuration) {
        val resources = context.createConfigurationContext(configuration).resources
        // A wrapper rather than the configuration context itself, so the activity stays reachable.
        object : ContextWrapper(context) {
            override fun getResources(): Resources = resources
        }
    }
    val setting = AppLanguageSetting(language) { selected ->
        preferences.edit().putString(KEY_APP_LANGUAGE, selected.name).apply()
        language = selected
    }
    CompositionLocalProvider(
        LocalContext provides localizedContext,
        LocalConfiguration provides configuration,
        LocalAppLanguage provides setting,
        content = content,
    )
}

private const val KEY_APP_LANGUAGE = "app_language"
