/*
 * Fixed, fully opaque colours given as ARGB hex, which the light and dark schemes in Theme.kt are
 * built from. Within each family the colour gets lighter as the suffix grows, for example Indigo10
 * is 0xFF00174A and Indigo99 is 0xFFFEFBFF.
 */
package com.pelrabex.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Changing one of these values changes every scheme role mapped to it, in both light and dark.
 */
val Indigo10 = Color(0xFF00174A); val Indigo20 = Color(0xFF102A63); val Indigo30 = Color(0xFF29427C)
val Indigo40 = Color(0xFF425A96); val Indigo50 = Color(0xFF5B73B0); val Indigo60 = Color(0xFF758DCC)
val Indigo70 = Color(0xFF90A7E8); val Indigo80 = Color(0xFFB2C5FF); val Indigo90 = Color(0xFFD9E2FF)
val Indigo95 = Color(0xFFEEF0FF); val Indigo99 = Color(0xFFFEFBFF)
val Teal20 = Color(0xFF003735); val Teal30 = Color(0xFF00504D); val Teal40 = Color(0xFF006A66)
val Teal80 = Color(0xFF63DAD4); val Teal90 = Color(0xFF83F7F0)
val Amber30 = Color(0xFF624000); val Amber40 = Color(0xFF825500); val Amber80 = Color(0xFFFFB951); val Amber90 = Color(0xFFFFDDB0)
val Red30 = Color(0xFF93000A); val Red40 = Color(0xFFBA1A1A); val Red80 = Color(0xFFFFB4AB); val Red90 = Color(0xFFFFDAD6)
val Neutral6 = Color(0xFF111318); val Neutral10 = Color(0xFF1A1B20); val Neutral12 = Color(0xFF1E2025)
val Neutral17 = Color(0xFF292A2F); val Neutral20 = Color(0xFF303036); val Neutral30 = Color(0xFF46464C)
val Neutral50 = Color(0xFF77777E); val Neutral60 = Color(0xFF919097); val Neutral80 = Color(0xFFC7C6CD)
val Neutral90 = Color(0xFFE4E2E9); val Neutral94 = Color(0xFFF1EFF6); val Neutral96 = Color(0xFFF7F5FC); val Neutral99 = Color(0xFFFFFBFF)
val PureWhite = Color(0xFFFFFFFF)
