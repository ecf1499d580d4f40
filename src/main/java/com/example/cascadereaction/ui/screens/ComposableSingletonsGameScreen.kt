/*
 * Holds four fixed composable lambdas, each created once when the object initializes, that draw an
 * icon or a label; none takes parameters or reads state, so every use draws the same content.
 */
package com.example.cascadereaction.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.example.cascadereaction.theme.TextSecondary

object ComposableSingletonsGameScreen {
  internal val backIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.ArrowBack,
      contentDescription = "Back",
      tint = TextSecondary
    )
  }

  /**
   * Draws the same ArrowBack glyph as backIcon; only the accessibility text differs.
   */
  internal val homeIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.ArrowBack,
      contentDescription = "Home",
      tint = TextSecondary
    )
  }

  internal val restartIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.Refresh,
      contentDescription = "Restart",
      tint = TextSecondary
    )
  }

  /**
   * The RowScope receiver means this can only be invoked from a Row-scoped content slot.
   */
  internal val menuLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "Menu",
      fontWeight = FontWeight.Bold
    )
  }
}
