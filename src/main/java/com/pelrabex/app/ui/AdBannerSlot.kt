package com.pelrabex.app.ui

import androidx.compose.runtime.Composable

/** Platzhalter für ein Banner; zeichnet nichts. */
@Composable
fun AdBannerSlot() = Unit
