/*
 * Theme choice: follow the system setting, or force light or dark.
 */
package com.pelrabex.app

enum class ThemePreference { SYSTEM, LIGHT, DARK }
