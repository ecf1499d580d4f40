/*
 * Checks that CpuPlayer.chooseMove always returns a move that GameEngine.applyMove accepts, at
 * every Difficulty. The choice draws on random numbers, so each level is tried 30 times.
 */
package com.example.cascadereaction.ai

import com.example.cascadereaction.engine.Difficulty
import com.example.cascadereaction.engine.GameEngine
import com.example.cascadereaction.engine.Player
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// In Robolectric's sandbox: kotlin.random.Random looks up android.os.Build, which only the
// sandbox can load.
@RunWith(RobolectricTestRunner::class)
class CpuPlayerTest {
    @Test
    fun everyDifficultyChoosesALegalMove() {
        val players = listOf(Player(0, "You", 1L, isCpu = false), Player(1, "CPU", 2L, isCpu = true))
        // A small board with a black hole and both portals: a third of its cells take no orbs.
        val board = GameEngine.createBoard(3, 3, useObstacles = true, usePortals = true)
        for (difficulty in Difficulty.entries) {
            repeat(30) {
                // Player id 1 is the CPU. The board is never updated, so every try asks about the
                // same empty position.
                val (x, y) = CpuPlayer.chooseMove(board, 1, players, difficulty)
                assertTrue("$difficulty chose ($x, $y)", GameEngine.applyMove(board, x, y, 1, players).isLegal)
            }
        }
    }
}
