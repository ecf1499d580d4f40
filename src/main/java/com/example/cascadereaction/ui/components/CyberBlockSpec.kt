package com.example.cascadereaction.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Immutable settings for one block, used by ParticleSystem.kt.
 */
data class CyberBlockSpec(
    val xRatio: Float,
    val yRatio: Float,
    val widthDp: Float,
    val heightDp: Float,
    val fallSpeed: Float,
    val baseAlpha: Float,
    val color: Color,
)
