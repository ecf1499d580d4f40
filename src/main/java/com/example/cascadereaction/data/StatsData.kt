/*
 * Serializable snapshot of overall play counts, per-game records and unlocked achievement ids,
 * with every field defaulting to zero or empty.
 */
package com.example.cascadereaction.data

import kotlinx.serialization.Serializable

@Serializable
data class StatsData(
    val playedCount: Int = 0,
    val cpuWins: Int = 0,
    val humanWins: Int = 0,
    val gameStats: List<GameStat> = emptyList(),
    val unlockedAchievements: Set<String> = emptySet()
)
