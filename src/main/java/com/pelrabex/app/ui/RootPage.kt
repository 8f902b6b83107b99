package com.pelrabex.app.ui

/**
 * Private, so only code in this file can name these pages.
 */
private enum class RootPage { LESSONS, SETTINGS, QUIZ_SETUP, LEARN }
