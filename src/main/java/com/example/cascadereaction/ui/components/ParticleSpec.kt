package com.example.cascadereaction.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Private at top level, so only code in this file can refer to it.
 */
private data class ParticleSpec(
    val xRatio: Float,
    val yRatio: Float,
    val radiusDp: Float,
    val baseAlpha: Float,
    val driftSpeed: Float,
    val wobbleAmplitude: Float,
    val wobbleFrequency: Float,
    val color: Color,
    val pulsePhase: Float
)
