/*
 * Contract for observing stats as a flow and for suspending writes that record a finished game or
 * unlock an achievement.
 */
package com.example.cascadereaction.data

import kotlinx.coroutines.flow.Flow

interface StatsRepository {
    val statsFlow: Flow<StatsData>
    suspend fun recordGame(stat: GameStat, isCpuWinner: Boolean)
    suspend fun unlockAchievement(achievementId: String)
}
