/*
 * Holds the player's game options as one immutable, serializable value; every field has a default,
 * so an instance can be built with no arguments and changed by copying it with new values.
 */
package com.example.cascadereaction.data

import kotlinx.serialization.Serializable

/**
 * When decoding with kotlinx.serialization, any field missing from the stored data takes its
 * declared default here.
 */
@Serializable
data class GameSettings(
    val confirmMoves: Boolean = false,
    val sound: Boolean = true,
    val vibrate: Boolean = true,
    val colorVision: Boolean = false,
    val animationSpeed: Float = 1.0f,
    val gridWidth: Int = 6,
    val gridHeight: Int = 8,
    val theme: String = "neon",
    
    val themeSkin: ThemeSkin = ThemeSkin.COSMIC,
    
    val musicVolume: Float = 0.5f,
    
    val useObstacles: Boolean = false,
    val usePortals: Boolean = false,
    val useToroidal: Boolean = false,
    val useFogOfWar: Boolean = false,
    val useBlitzTimer: Boolean = false,
    val useRadioactive: Boolean = false,
    
    // Fluid Tuning
    val fluidPalette: String = "rainbow",
    val fluidSpeed: Float = 1.0f,
    val fluidDensity: Float = 1.0f,
    val fluidSwirl: Float = 1.0f,
    val fluidGlow: Float = 1.0f
)
