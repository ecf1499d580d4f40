package com.example.cascadereaction.ui.components

/**
 * Immutable settings for one confetti piece, used by ParticleSystem.kt.
 */
data class ConfettiSpec(
    val xRatio: Float,
    val startYRatio: Float,
    val fallSpeed: Float,
    val sway: Float,
    val swayFreq: Float,
    val size: Float,
    val rotation: Float,
    val rotSpeed: Float,
    val hueShift: Float,
    val alpha: Float,
)
