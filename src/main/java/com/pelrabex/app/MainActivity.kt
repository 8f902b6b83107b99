/*
 * Starts the Compose UI: when the activity is created, it sets its content to PelraBexApp inside
 * LocalizedComposeContent.
 */
package com.pelrabex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            LocalizedComposeContent {
                PelraBexApp()
            }
        }
    }
}
