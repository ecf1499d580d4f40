package com.example.cascadereaction.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Shared by the particle effects in ParticleSystem.kt.
 */
data class ParticleSpec(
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
