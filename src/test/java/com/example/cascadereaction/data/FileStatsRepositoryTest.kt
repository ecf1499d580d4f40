/*
 * Exercises FileStatsRepository against the real stats.json in the app's filesDir. It covers the
 * achievements a single game unlocks, the played and win counts after several games, reloading by
 * a new repository, and recovery from truncated JSON. Deleting the file before each case gives
 * every check an empty start.
 */
package com.example.cascadereaction.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of FileStatsRepository: counts, achievement thresholds, stats.json reload and damage. */
@RunWith(RobolectricTestRunner::class)
class FileStatsRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val file = File(context.filesDir, "stats.json")

    /**
     * Only the seconds, the moves and the player count vary; the other GameStat fields are fixed.
     */
    private fun game(seconds: Long, moves: Int, players: Int = 2) = GameStat(0L, "P", 0L, seconds, moves, players)

    /** The achievements one game unlocks in an empty repository. */
    private suspend fun unlockedBy(stat: GameStat, cpuWon: Boolean = false): Set<String> {
        file.delete()
        val repository = FileStatsRepository(context)
        repository.recordGame(stat, cpuWon)
        return repository.statsFlow.value.unlockedAchievements
    }

    @Test
    fun countsAchievementsReloadAndDamagedFile() = runBlocking {
        // speed_runner strictly under 60 s; fast_win at 5 moves or fewer with 2+ players.
        assertEquals(setOf("first_game", "first_win", "speed_runner"), unlockedBy(game(seconds = 59, moves = 6)))
        assertEquals(setOf("first_game", "first_win", "fast_win"), unlockedBy(game(seconds = 60, moves = 5)))
        assertEquals(setOf("first_game", "first_win"), unlockedBy(game(seconds = 60, moves = 5, players = 1)))
        // A CPU win unlocks only first_game, even at 10 s and 3 moves, so speed_runner and
        // fast_win depend on a human win.
        assertEquals(setOf("first_game"), unlockedBy(game(seconds = 10, moves = 3), cpuWon = true))

        file.delete()
        val repository = FileStatsRepository(context)
        // One human win and two CPU wins give playedCount 3, humanWins 1 and cpuWins 2.
        for (cpuWon in listOf(false, true, true)) repository.recordGame(game(seconds = 90, moves = 20), cpuWon)
        val stats = repository.statsFlow.value
        assertEquals(listOf(3, 1, 2), listOf(stats.playedCount, stats.humanWins, stats.cpuWins))
        // A new repository on the same filesDir reads them back from stats.json.
        assertEquals(stats, FileStatsRepository(context).statsFlow.value)

        // The array is cut off, so the JSON cannot be parsed, and the repository is expected to
        // start from the default StatsData rather than fail.
        file.writeText("{\"playedCount\": 3, \"gameStats\": [")
        assertEquals(StatsData(), FileStatsRepository(context).statsFlow.value)
    }
}
