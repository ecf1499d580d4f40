/*
 * Immutable snapshot of one particle's position, velocity, size, color, opacity and life.
 */
package com.example.cascadereaction.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Fields are vals, so changes need copy().
 */
data class Particle(
    val x: Float,
    val y: Float,
    val vx: Float, // velocity x
    val vy: Float, // velocity y
    val radius: Float,
    val color: Color,
    val alpha: Float,
    val lifetime: Float,
    val maxLife: Float
)
