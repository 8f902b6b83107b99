/*
 * Builds the app's Material 3 theme. The colour scheme is chosen first: a wallpaper-based dynamic
 * scheme when dynamicColor is set and the device runs Android 12 or later, and otherwise the fixed
 * light or dark scheme built from Color.kt. Success and warning colours that Material lacks are
 * provided through LocalVocabExtendedColors, and then MaterialTheme is applied with VocabShapes
 * and VocabTypography. PelraBexTheme only forwards to VocabularyTrainerTheme.
 */
package com.pelrabex.app.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Most roles use the palette, but secondaryContainer and scrim are given inline here.
 */
private val LightColorScheme = lightColorScheme(
    primary = Indigo40, onPrimary = PureWhite, primaryContainer = Indigo90, onPrimaryContainer = Indigo10,
    inversePrimary = Indigo80, secondary = Teal40, onSecondary = PureWhite, secondaryContainer = Color(0xFF9EF2EC),
    onSecondaryContainer = Teal20, tertiary = Amber40, onTertiary = PureWhite, tertiaryContainer = Amber90,
    onTertiaryContainer = Amber30, background = Neutral99, onBackground = Neutral10, surface = Neutral99,
    onSurface = Neutral10, surfaceVariant = Neutral90, onSurfaceVariant = Neutral30, surfaceTint = Indigo40,
    inverseSurface = Neutral20, inverseOnSurface = Neutral94, error = Red40, onError = PureWhite,
    errorContainer = Red90, onErrorContainer = Red30, outline = Neutral50, outlineVariant = Neutral80,
    scrim = Color.Black
)

/**
 * Dark roles use lighter colours for primary, secondary and tertiary and darker ones for their
 * containers, the opposite of the light scheme.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Indigo80, onPrimary = Indigo20, primaryContainer = Indigo30, onPrimaryContainer = Indigo90,
    inversePrimary = Indigo40, secondary = Teal80, onSecondary = Teal20, secondaryContainer = Teal30,
    onSecondaryContainer = Teal90, tertiary = Amber80, onTertiary = Amber30, tertiaryContainer = Amber30,
    onTertiaryContainer = Amber90, background = Neutral6, onBackground = Neutral90, surface = Neutral6,
    onSurface = Neutral90, surfaceVariant = Neutral30, onSurfaceVariant = Neutral80, surfaceTint = Indigo80,
    inverseSurface = Neutral90, inverseOnSurface = Neutral20, error = Red80, onError = Red30,
    errorContainer = Color(0xFF690005), onErrorContainer = Red90, outline = Neutral60, outlineVariant = Neutral30,
    scrim = Color.Black
)

/**
 * The arguments are positional, so their order must match the constructor of VocabExtendedColors.
 */
private val LightExtendedColors = VocabExtendedColors(
    VocabStatusColors.success, PureWhite, VocabStatusColors.successContainer, VocabStatusColors.onSuccessContainer,
    VocabStatusColors.warning, PureWhite, VocabStatusColors.warningContainer, VocabStatusColors.onWarningContainer
)
private val DarkExtendedColors = VocabExtendedColors(
    VocabStatusColors.darkSuccess, Teal20, VocabStatusColors.darkSuccessContainer, VocabStatusColors.darkOnSuccessContainer,
    VocabStatusColors.darkWarning, Amber30, VocabStatusColors.darkWarningContainer, VocabStatusColors.darkOnWarningContainer
)
/**
 * Code that reads this outside VocabularyTrainerTheme gets the light colours. Because it is
 * static, a new value recomposes the whole subtree instead of only its readers.
 */
val LocalVocabExtendedColors = staticCompositionLocalOf { LightExtendedColors }

@Composable
fun VocabularyTrainerTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // On older devices a request for dynamic colour falls through to the fixed schemes below.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // The dynamic schemes read the system colours through this context.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }
    // The extended colours follow only darkTheme, so they stay fixed even when the dynamic scheme
    // is in use.
    val extendedColors = if (darkTheme) DarkExtendedColors else LightExtendedColors
    // The provider wraps MaterialTheme, so the content sees both the scheme and the extended
    // colours.
    CompositionLocalProvider(LocalVocabExtendedColors provides extendedColors) {
        MaterialTheme(colorScheme = colorScheme, shapes = VocabShapes, typography = VocabTypography, content = content)
    }
}

/** Alias for [VocabularyTrainerTheme]. */
@Composable
fun PelraBexTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) = VocabularyTrainerTheme(darkTheme, dynamicColor, content)
