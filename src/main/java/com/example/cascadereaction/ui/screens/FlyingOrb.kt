package com.example.cascadereaction.ui.screens

/**
 * Represents a flying orb animation between two points.
 */
data class FlyingOrb(
    val startX: Float,
    val startY: Float,
    val endX: Float,
    val endY: Float,
    val colorHex: Long,
    val progress: Float,
)
