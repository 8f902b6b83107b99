package com.pelrabex.app.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Status colours beside the Material scheme: success for correct answers, warning for wrong or
 * skipped ones, each with its content and container colours.
 */
@Immutable
data class VocabExtendedColors(
    val success: Color,
    val onSuccess: Color,
    val successContainer: Color,
    val onSuccessContainer: Color,
    val warning: Color,
    val onWarning: Color,
    val warningContainer: Color,
    val onWarningContainer: Color,
)

/** Green success and amber warning tones; the dark ones are lighter so they read on Neutral6. */
object VocabStatusColors {
    val success = Color(0xFF1B6C37); val successContainer = Color(0xFFA4F4B0); val onSuccessContainer = Color(0xFF00210B)
    val warning = Amber40; val warningContainer = Amber90; val onWarningContainer = Color(0xFF2A1800)
    val darkSuccess = Color(0xFF89D896); val darkSuccessContainer = Color(0xFF005224); val darkOnSuccessContainer = Color(0xFFA4F4B0)
    val darkWarning = Amber80; val darkWarningContainer = Amber30; val darkOnWarningContainer = Amber90
}
