/*
 * Wraps screen content in a dark Material 3 scheme whose primary is the same purple that screens
 * pass around as a plain Color value.
 */
package com.dranelia.goddessaira

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The app's MaterialTheme: dark, in the purple of the screens. */
@Composable
fun GoddessAiraTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(primary = Color(0xFF9C27B0), background = Color(0xFF0F0A12)),
        content = content
    )
}
