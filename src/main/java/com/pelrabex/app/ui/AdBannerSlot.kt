package com.pelrabex.app.ui

import androidx.compose.runtime.Composable

/** Placeholder for a banner; draws nothing. */
@Composable
fun AdBannerSlot() = Unit
