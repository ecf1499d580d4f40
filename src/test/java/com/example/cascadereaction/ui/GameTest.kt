/*
 * Plays Against CPU through the UI. The test opens the game from the menu, taps the top-left cell,
 * waits for the CPU's reply and for the turn to return, then uses system back to leave for the
 * menu.
 */
package com.example.cascadereaction.ui

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.cascadereaction.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 2: Play Against CPU, as a user plays it. */
@RunWith(RobolectricTestRunner::class)
class GameTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun tapPlacesAnOrbAndTheCpuAnswers() {
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("Play Against CPU").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("Turn: You").assertExists()
        rule.onNodeWithTag("cell_0_0").performClick()
        // The CPU answers after some delay, so the test polls for up to 5 000 ms for any cell
        // described as CPU Slayer: 1.
        rule.waitUntil(5_000) { rule.onAllNodes(hasContentDescription("CPU Slayer: 1")).fetchSemanticsNodes().isNotEmpty() }
        // A cell's content description joins the owner's name and its orb count.
        rule.onNodeWithTag("cell_0_0").assert(hasContentDescription("You: 1"))
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Turn: You")).fetchSemanticsNodes().isNotEmpty() }

        // The system back leaves the game for the screen before it.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("Play Against CPU").assertExists()
        rule.onNodeWithText("Turn: You").assertDoesNotExist()
    }
}
