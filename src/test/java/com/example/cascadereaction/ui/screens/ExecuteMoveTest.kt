/*
 * Calls executeMove directly, giving it one callback for each piece of game state it can write and
 * collecting the results in a fresh Written. A field left null, false or zero proves that callback
 * was never called. Boards are 3×3 ones from GameEngine.createBoard with chosen cells replaced,
 * and the players are three humans. The tests cover an illegal tap, a capture that knocks a player
 * out and skips their turn, when the radioactive rule fires, a win, and a puzzle's move budget.
 */
package com.example.cascadereaction.ui.screens

import androidx.compose.runtime.mutableStateListOf
import androidx.test.core.app.ApplicationProvider
import com.example.cascadereaction.data.GameSettings
import com.example.cascadereaction.engine.Board
import com.example.cascadereaction.engine.Cell
import com.example.cascadereaction.engine.GameEngine
import com.example.cascadereaction.engine.Player
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** executeMove as the game screen runs it: what it writes back for each kind of move. */
@RunWith(RobolectricTestRunner::class)
class ExecuteMoveTest {
    /**
     * Ids 0–2 also serve as turn indices, and every player starts already marked as having moved.
     */
    private val players = listOf(0, 1, 2).map { Player(it, "P$it", it.toLong(), isCpu = false, hasMoved = true) }

    /**
     * Each field records the last value executeMove wrote through its callback, and moves and
     * pulses count calls.
     */
    private class Written {
        var board: Board? = null
        var players: List<Player>? = null
        var turn: Int? = null
        var winner: Int? = null
        var animationDone = false
        var moves = 0
        var pulses = 0
        /**
         * executeMove appends the pre-move board and players here, so an empty list means no undo
         * step was saved.
         */
        val undo = mutableStateListOf<Pair<Board, List<Player>>>()
    }

    /**
     * Each call gets a new Written, so results from earlier calls in a test never mix.
     */
    private suspend fun play(
        board: Board, players: List<Player>, x: Int, y: Int, turn: Int = 0, moveCount: Int = 0,
        isPuzzleMode: Boolean = false, target: Int = -1, radioactive: Boolean = false
    ) = Written().also { w ->
        executeMove(
            x, y, { w.board = it }, { w.players = it }, { w.turn = it }, { w.winner = it }, { w.animationDone = true }, {},
            board, players, turn, GameSettings(vibrate = false), ApplicationProvider.getApplicationContext(),
            { w.moves++ }, w.undo, false, moveCount, isPuzzleMode, target, radioactive, { w.pulses++ }
        )
    }

    /**
     * Cells are replaced by list index, and the taps below treat index as y*3 + x: (1,0) is index
     * 1 and (2,2) is index 8.
     */
    private fun board(vararg set: Pair<Int, Cell>) =
        GameEngine.createBoard(3, 3).let { b -> Board(3, 3, b.cells.toMutableList().also { c -> set.forEach { (i, cell) -> c[i] = cell } }) }

    @Test
    fun turnsIllegalTapsAndRadioactiveCells() = runTest {
        // An illegal tap writes nothing but the end of the animation.
        val start = board(0 to Cell(0, 1, 2), 1 to Cell(1, 1, 3), 8 to Cell(2, 1, 2))
        // P0's turn, tapping P1's cell at index 1.
        val illegal = play(start, players, 1, 0)
        assertTrue(illegal.animationDone)
        assertNull(illegal.board)
        assertEquals(0, illegal.moves)
        assertTrue(illegal.undo.isEmpty())

        // P0's burst captures P1's only cell: P1 is out and the turn skips to P2.
        val capture = play(start, players, 0, 0)
        assertEquals(1, capture.pulses)
        // The undo entry is exactly the state before the move.
        assertEquals(listOf(start to players), capture.undo.toList())
        assertFalse(capture.players!![1].isAlive)
        // With P1 out, the turn goes past index 1 to P2.
        assertEquals(2, capture.turn)
        assertNull(capture.winner)
        // From P2 the next living player wraps round to P0, skipping dead P1 again.
        assertEquals(0, advanceTurn(capture.players!!, 2))

        // The radioactive rule turns an empty cell radioactive every third move.
        val third = play(start, players, 2, 2, turn = 2, moveCount = 2, radioactive = true)
        assertEquals(1, third.board!!.cells.count { it.isRadioactive })
        assertEquals(0, play(start, players, 2, 2, turn = 2, moveCount = 0, radioactive = true).board!!.cells.count { it.isRadioactive })
    }

    @Test
    fun winnersAndPuzzleEnds() = runTest {
        // Capturing the last opponent's orbs writes the winner's index and no next turn.
        val two = players.take(2)
        val last = board(0 to Cell(0, 1, 2), 1 to Cell(1, 1, 3))
        // Taking P1's only cell leaves P0 alone, so P0's index is written as winner and no turn is
        // written.
        val won = play(last, two, 0, 0)
        assertEquals(0, won.winner)
        assertNull(won.turn)

        // A puzzle keeps the turn with its player until its moves run out, then ends with -1.
        val quiet = board(1 to Cell(1, 1, 3))
        // P0 owns nothing here and places on an empty corner; with 1 of 2 puzzle moves used, the
        // turn stays with P0.
        assertEquals(0, play(quiet, two, 2, 2, isPuzzleMode = true, target = 2).turn)
        // moveCount 1 makes this the second and last allowed move, and the puzzle ends with winner
        // -1.
        val failed = play(quiet, two, 2, 2, moveCount = 1, isPuzzleMode = true, target = 2)
        assertEquals(-1, failed.winner)
    }
}
