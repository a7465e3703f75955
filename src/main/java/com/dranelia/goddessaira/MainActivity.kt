/*
 * Creates the notification channel before anything can post, then hosts the Compose root, RootApp,
 * inside GoddessAiraTheme.
 */
package com.dranelia.goddessaira

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotificationUtils.ensureChannel(this)
        setContent {
            GoddessAiraTheme {
                RootApp()
            }
        }
    }
}
