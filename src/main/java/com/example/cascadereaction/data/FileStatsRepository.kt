/*
 * Keeps game statistics and unlocked achievements in a JSON file in app storage and exposes them
 * as a StateFlow. The constructor loads the file once. recordGame and unlockAchievement each hold
 * a mutex, build a new StatsData from the flow's current value on the IO dispatcher, and pass it
 * to saveStats. saveStats writes the file and then publishes the value. Holding the mutex across
 * the whole read-modify-write keeps two concurrent calls from overwriting each other's changes.
 */
package com.example.cascadereaction.data

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class FileStatsRepository(private val context: Context) : StatsRepository {

    private val file = File(context.filesDir, "stats.json")
    private val mutex = Mutex()

    private val _statsFlow = MutableStateFlow(StatsData())
    override val statsFlow: StateFlow<StatsData> = _statsFlow.asStateFlow()

    init {
        // Load previously saved stats, if any
        try {
            if (file.exists()) {
                val content = file.readText()
                _statsFlow.value = Json.decodeFromString(content)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override suspend fun recordGame(stat: GameStat, isCpuWinner: Boolean) = mutex.withLock {
        withContext(Dispatchers.IO) {
            val current = _statsFlow.value
            
            val newGameStats = current.gameStats + stat
            val newPlayedCount = current.playedCount + 1
            val newCpuWins = current.cpuWins + if (isCpuWinner) 1 else 0
            val newHumanWins = current.humanWins + if (!isCpuWinner) 1 else 0
            
            val newAchievements = current.unlockedAchievements.toMutableSet()

            // newPlayedCount is at least 1 after any recorded game, so first_game is added on
            // every call; because these are set additions, repeats change nothing.
            if (newPlayedCount >= 1) newAchievements.add("first_game")
            if (newHumanWins >= 1) newAchievements.add("first_win")
            
            if (!isCpuWinner && stat.durationSeconds < 60) newAchievements.add("speed_runner")
            // For example, a human win in 5 moves with 2 players unlocks fast_win, while the same
            // game with 6 moves does not.
            if (!isCpuWinner && stat.moveCount <= 5 && stat.totalPlayers >= 2) newAchievements.add("fast_win")
            
            val newData = current.copy(
                playedCount = newPlayedCount,
                cpuWins = newCpuWins,
                humanWins = newHumanWins,
                gameStats = newGameStats,
                unlockedAchievements = newAchievements
            )
            
            saveStats(newData)
        }
    }

    override suspend fun unlockAchievement(achievementId: String) = mutex.withLock {
        withContext(Dispatchers.IO) {
            val current = _statsFlow.value
            // An id that is already unlocked skips the write entirely.
            if (achievementId !in current.unlockedAchievements) {
                val newData = current.copy(
                    unlockedAchievements = current.unlockedAchievements + achievementId
                )
                saveStats(newData)
            }
        }
    }

    private fun saveStats(data: StatsData) {
        try {
            val jsonString = Json.encodeToString(StatsData.serializer(), data)
            file.writeText(jsonString)
            // The flow is updated only after the write succeeds, so a failed write leaves it at
            // its old value.
            _statsFlow.value = data
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
