/*
 * Drives Pass & Play setup through the launched activity the way a user would: open the mode, add
 * a third player, switch on Fog of War, rename the first player and make Player 2 human, then
 * start. It then plays one round by tapping tagged board cells and waits on the turn label between
 * moves, since the next turn only shows once the move and Player 3's own move have run. Cell
 * content descriptions show what each player may see, and the settings repository's current value
 * shows that the switch reached stored settings.
 */
package com.example.cascadereaction.ui

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.example.cascadereaction.CascadeReactionApplication
import com.example.cascadereaction.MainActivity
import com.example.cascadereaction.data.GameSettings
import kotlinx.coroutines.flow.StateFlow
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 4: Pass & Play, set up as a user sets it up. */
@RunWith(RobolectricTestRunner::class)
class SetupTest {
    /**
     * Launches MainActivity, so every step starts from the app's first screen, and its mainClock
     * lets the test skip timed UI.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Polls for up to 5 seconds until any node carries exactly this text, and fails if none
     * appears.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun threePlayersNamesCpuAndARuleReachTheGame() {
        // Moves the test clock a second forward so the first screen has settled before the first
        // tap.
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("Pass & Play Local").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        // One press must bring the player count shown to 3.
        rule.onNodeWithText("+").performClick()
        rule.onNodeWithText("3").assertExists()

        val list = rule.onNode(hasScrollAction())
        // The six rule switches in order; Fog of War is the fourth.
        list.performScrollToNode(hasText("Fog of War"))
        // Index 3 counts every toggleable node on the screen, so it reaches Fog of War only while
        // no other toggleable comes before the rule switches.
        rule.onAllNodes(isToggleable())[3].performClick()
        // Players 2 and 3 start as CPUs: Player 2 is made human, Player 3 stays a CPU.
        list.performScrollToNode(hasSetTextAction() and hasText("You"))
        // Only the first player's field holds "You", and renaming it makes the turn label name her
        // "Ada".
        rule.onNode(hasSetTextAction() and hasText("You")).performTextReplacement("Ada")
        // Requiring a "Player 2" sibling picks that row's Human option rather than another row's.
        val human2 = hasText("Human") and hasAnySibling(hasText("Player 2"))
        list.performScrollToNode(human2)
        rule.onNode(human2).performClick()
        rule.onNodeWithText("START CASCADE!").performClick()
        rule.mainClock.advanceTimeBy(1_000)

        // Turns go Ada, Player 2 (human: the tap is taken), then Player 3 moves by itself and it is
        // Ada's turn again.
        rule.onNodeWithText("Turn: Ada").assertExists()
        rule.onNodeWithTag("cell_0_0").performClick()
        waitForText("Turn: Player 2")
        // Fog of War: Ada's orb is hidden from Player 2, who has no cell beside it.
        rule.onNodeWithTag("cell_0_0").assert(hasContentDescription("Fog"))
        // Player 2 places beside Ada's orb, which is what later lets Ada's view show it.
        rule.onNodeWithTag("cell_1_0").performClick()
        waitForText("Turn: Player 3")
        // Reaching Ada again with no tap in between shows that Player 3 took its turn unaided.
        waitForText("Turn: Ada")
        // Ada sees her own orb and Player 2's beside it.
        rule.onNodeWithTag("cell_0_0").assert(hasContentDescription("Ada: 1"))
        rule.onNodeWithTag("cell_1_0").assert(hasContentDescription("Player 2: 1"))

        // The cast lets the test read the current value synchronously, and it holds only while the
        // repository exposes a StateFlow.
        val settings = CascadeReactionApplication.instance.settingsRepository.settingsFlow as StateFlow<GameSettings>
        assertTrue(settings.value.useFogOfWar)
    }
}
