package com.example.cascadereaction.engine

import kotlinx.serialization.Serializable

/**
 * A player (human or CPU) with identity and match state.
 */
@Serializable
data class Player(
    val id: Int,
    val name: String,
    val colorHex: Long,
    val isCpu: Boolean,
    val difficulty: Difficulty = Difficulty.MEDIUM,
    val isAlive: Boolean = true,
    val hasMoved: Boolean = false,
    val emblem: Emblem = Emblem.NONE,
    /** See [PlayerRole]. Defaults to [PlayerRole.STANDARD]. */
    val role: PlayerRole = PlayerRole.STANDARD,
    val shieldsLeft: Int = 1,
)
