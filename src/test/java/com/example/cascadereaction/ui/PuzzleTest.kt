/*
 * UI tests of two Cascade Puzzles, both opened from the menu. The first test checks that Portal
 * Shortcut lays out a 6×5 board with its portals, opponent orbs and a one-move limit. It also
 * checks that a move which misses ends the puzzle failed without adding a played game to the
 * stats. The second test uses the one shield in Fortress Breakout and checks that the turn stays
 * with the puzzle player afterwards.
 */
package com.example.cascadereaction.ui

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.example.cascadereaction.CascadeReactionApplication
import com.example.cascadereaction.MainActivity
import com.example.cascadereaction.data.StatsData
import kotlinx.coroutines.flow.StateFlow
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 5: a Cascade Puzzle, opened and lost as a user plays it. */
@RunWith(RobolectricTestRunner::class)
class PuzzleTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun portalShortcutShowsItsBoardAndFailsWhenTheMoveMissesTheTarget() {
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("🧩 Cascade Puzzles").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("Portal Shortcut").performClick()
        rule.mainClock.advanceTimeBy(1_000)

        // The 6×5 board with its portals, the opponent's orbs and the move target.
        rule.onNodeWithTag("cell_5_4").assertExists()
        rule.onNodeWithTag("cell_6_0").assertDoesNotExist()
        rule.onNodeWithTag("cell_0_5").assertDoesNotExist()
        rule.onNodeWithTag("cell_0_2").assert(hasContentDescription("Portal"))
        rule.onNodeWithTag("cell_5_2").assert(hasContentDescription("Portal"))
        rule.onNodeWithTag("cell_1_2").assert(hasContentDescription("Opponent: 3"))
        rule.onNodeWithTag("cell_4_2").assert(hasContentDescription("Opponent: 2"))
        rule.onNodeWithText("Moves left: 1").assertExists()

        // A move that leaves the opponent on the board uses up the only move.
        rule.onNodeWithTag("cell_0_0").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Puzzle failed: out of moves")).fetchSemanticsNodes().isNotEmpty() }
        // Waiting for idle lets any pending stats write finish before the count is read.
        rule.waitForIdle()
        // The cast exposes the current value; a failed puzzle must leave playedCount at 0.
        val stats = CascadeReactionApplication.instance.statsRepository.statsFlow as StateFlow<StatsData>
        assertEquals(0, stats.value.playedCount)
    }

    @Test
    fun fortressBreakoutShieldKeepsTheTurnWithThePuzzlePlayer() {
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("🧩 Cascade Puzzles").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        // The entry sits further down the list, so it is scrolled into view before the click.
        rule.onNodeWithText("Fortress Breakout").performScrollTo().performClick()
        rule.mainClock.advanceTimeBy(1_000)

        // The label shows one shield left; arming it makes the next cell tap place a shield.
        rule.onNodeWithText("Shield (1)").performClick()
        rule.onNodeWithTag("cell_1_1").performClick()
        rule.waitForIdle()
        // The cell keeps its 2 orbs and is now shielded, and the turn label still names Player 1.
        rule.onNodeWithTag("cell_1_1").assert(hasContentDescription("Player 1: 2, shielded"))
        rule.onNodeWithText("Turn: Player 1").assertExists()
    }
}
