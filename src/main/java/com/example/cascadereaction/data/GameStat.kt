/*
 * Serializable record of one finished game, kept in the repository's list of played games.
 */
package com.example.cascadereaction.data

import kotlinx.serialization.Serializable

@Serializable
data class GameStat(
    val dateMillis: Long,
    val winnerName: String,
    val winnerColorHex: Long,
    val durationSeconds: Long,
    val moveCount: Int,
    val totalPlayers: Int
)
