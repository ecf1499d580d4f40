/*
 * Wraps the whole app in one dark Material 3 colour scheme built from the theme constants, then
 * hands everything beneath it to the navigation host.
 */
package com.example.cascadereaction

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import com.example.cascadereaction.theme.AccentCyan
import com.example.cascadereaction.theme.AccentMagenta
import com.example.cascadereaction.theme.AccentPurple
import com.example.cascadereaction.theme.ErrorRed
import com.example.cascadereaction.theme.TextPrimary
import com.example.cascadereaction.theme.VoidBlack
import com.example.cascadereaction.theme.VoidSurface

/**
 * The app's dark "Deep Void" theme around the navigation host.
 */
@Composable
fun App() {
    // Background and surface text both use TextPrimary, so content reads the same on either.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = AccentCyan,
            secondary = AccentMagenta,
            tertiary = AccentPurple,
            background = VoidBlack,
            surface = VoidSurface,
            onBackground = TextPrimary,
            onSurface = TextPrimary,
            error = ErrorRed
        )
    ) {
        MainNavigation()
    }
}
