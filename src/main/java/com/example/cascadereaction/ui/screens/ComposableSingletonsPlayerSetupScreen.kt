/*
 * Supplies fixed composable lambdas for the player setup screen: the title, back icon, stepper
 * signs, list header, start button content and the Human and CPU labels. Each is a val built once
 * when the object initializes, so callers pass the same lambda instance into other composables'
 * slots instead of creating a new one on every recomposition. None of them take parameters or read
 * state, and colors come from theme constants. Two have receivers that limit where they fit: a
 * lazy list item scope and a row scope.
 */
package com.example.cascadereaction.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cascadereaction.theme.AccentCyan
import com.example.cascadereaction.theme.AccentMagenta
import com.example.cascadereaction.theme.GradientCyanBlue
import com.example.cascadereaction.theme.TextPrimary

// Shared, state-free composable pieces of the player setup screen.
internal object ComposableSingletonsPlayerSetupScreen {
    // Screen title with a cyan glow.
    val title: @Composable () -> Unit =
        {
            Text(
                text = "GAME SETUP",
                color = AccentCyan,
                style =
                    MaterialTheme
                        .typography
                        .titleLarge
                        .copy(
                            fontWeight = FontWeight.Black,
                            letterSpacing = 2.sp,
                            shadow =
                                Shadow(
                                    color = AccentCyan.copy(alpha = 0.5f),
                                    offset = Offset.Zero,
                                    blurRadius = 10f,
                                ),
                        ),
            )
        }

    /**
     * The "Back" content description is what accessibility services announce for this icon-only
     * control.
     */
    val backIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = "Back",
                tint = TextPrimary,
            )
        }

    /**
     * The minus sign is drawn at 22.sp and the plus sign at 20.sp, so changing the stepper's text
     * size means editing both labels.
     */
    val minusLabel: @Composable () -> Unit =
        {
            Text(
                text = "-",
                color = TextPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Black,
            )
        }

    val plusLabel: @Composable () -> Unit =
        {
            Text(
                text = "+",
                color = TextPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black,
            )
        }

    /**
     * The LazyItemScope receiver means this can only be passed where lazy list item content is
     * expected, such as an item block in a LazyColumn.
     */
    val playersHeader: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "Configure Players & Special Roles",
                modifier = Modifier.padding(start = 4.dp, bottom = 4.dp),
                color = AccentMagenta,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.5.sp,
            )
        }

    // Content of the start button, drawn over a gradient background.
    val startButtonContent: @Composable RowScope.() -> Unit =
        {
            Box(
                Modifier.fillMaxSize().background(GradientCyanBlue),
                contentAlignment = Alignment.Center,
            ) {
                // The outer Box centers this Row as a whole, and Arrangement.Start keeps the icon
                // and text packed together inside it.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // The null content description marks the icon as decorative, so screen readers
                    // read only the text beside it.
                    Icon(Icons.Default.PlayArrow, null, tint = Color.Black)
                    // Puts an 8.dp gap between the play icon and the label.
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "START CASCADE!",
                        color = Color.Black,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 0.5.sp,
                    )
                }
            }
        }

    /**
     * No color is set here, so the text takes its color from the surrounding content, unlike the
     * TextPrimary labels above.
     */
    val humanLabel: @Composable () -> Unit =
        {
            Text(text = "Human", fontSize = 12.sp)
        }

    /**
     * Uses the same 12.sp size as the Human label, so the two texts match when they are shown as a
     * pair.
     */
    val cpuLabel: @Composable () -> Unit =
        {
            Text(text = "CPU", fontSize = 12.sp)
        }
}
