/*
 * Checks the Battle Statistics screen twice: before any game, when it shows the empty message and
 * every achievement locked, and after three games written straight into the stats repository
 * through recordWinnerGame. Leaving with Back and reopening makes the screen load the new records.
 * Counts are matched by their place above their labels, the podium by names and win count, and
 * achievements by unlocked titles found in the scrolling list. History rows are put in screen
 * order by their top edge.
 */
package com.example.cascadereaction.ui

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.example.cascadereaction.CascadeReactionApplication
import com.example.cascadereaction.MainActivity
import com.example.cascadereaction.engine.Player
import com.example.cascadereaction.theme.AccentCyan
import com.example.cascadereaction.theme.AccentMagenta
import com.example.cascadereaction.ui.screens.recordWinnerGame
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 7: Battle Statistics, before any game and after games recorded as the game screen records them. */
@RunWith(RobolectricTestRunner::class)
class StatsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Plain titles: the locked form adds the "🔒 " prefix, and exact text matching tells the two
     * apart.
     */
    private val achievements = listOf("First Cascade", "Hard Mode Hero", "Speed Runner", "Blitz Cleared")

    /**
     * Navigates from the home screen, and the clock advance lets the screen change finish before
     * asserting.
     */
    private fun openStats() {
        rule.onNodeWithText("Battle Statistics").performClick()
        rule.mainClock.advanceTimeBy(1_000)
    }

    /** The number shown above [label] in the overview card. */
    private fun assertCount(label: String, value: String) {
        // A number such as "3" can appear in several places, so only a copy centred horizontally
        // within the label and ending at or above its top counts. For example, with "Played"
        // spanning x 40..120 at top 300, a "3" centred at x 80 with bottom 290 passes, while one
        // centred at x 400 is ignored.
        val under = rule.onNodeWithText(label).fetchSemanticsNode().boundsInRoot
        val shown = rule.onAllNodesWithText(value).fetchSemanticsNodes().map { it.boundsInRoot }
        assertTrue("$label: $value", shown.any { it.center.x in under.left..under.right && it.bottom <= under.top })
    }

    @Test
    fun showsCountsPodiumAchievementsAndHistory() {
        rule.mainClock.advanceTimeBy(1_000)
        openStats()
        rule.onNodeWithText("No matches played yet").assertExists()
        achievements.forEach { rule.onNodeWithText("🔒 $it").assertExists() }
        rule.onNodeWithContentDescription("Back").performClick()
        rule.mainClock.advanceTimeBy(1_000)

        // A human win in 3 moves and 10 s, then two CPU wins, stored as GameScreen stores them.
        val you = Player(0, "You", AccentCyan.value.toLong(), isCpu = false)
        // Ids 0 and 1 are the winner indices used below, and only the CPU flag tells the two win
        // counts apart.
        val cpu = Player(1, "CPU Slayer", AccentMagenta.value.toLong(), isCpu = true)
        val stats = CascadeReactionApplication.instance.statsRepository
        // runBlocking returns only after all three records are written, so the screen opened next
        // sees them.
        runBlocking {
            // Each pair is a winner index and a move count: one human win and two CPU wins, three
            // games in all.
            for ((winner, moves) in listOf(0 to 3, 1 to 12, 1 to 14)) {
                // A start ten seconds back makes every recorded game last about 10 s, which the
                // history rows show as "10s".
                val started = mutableLongStateOf(System.currentTimeMillis() - 10_000)
                // The same two players go in as the roster and as the state value, and the move
                // count goes in as int state.
                recordWinnerGame(winner, listOf(you, cpu), stats, started, mutableStateOf(listOf(you, cpu)), mutableIntStateOf(moves))
            }
        }

        openStats()
        assertCount("Played", "3")
        assertCount("Player Wins", "1")
        assertCount("CPU Wins", "2")
        rule.onNodeWithText("You").assertExists()
        rule.onNodeWithText("CPU Slayer").assertExists()
        // Only the CPU has two wins, so this text belongs to its podium entry.
        rule.onNodeWithText("2 wins").assertExists()
        // All four unlocked by the human win: shown without the lock (locked titles read "🔒 …").
        val list = rule.onNode(hasScrollToNodeAction())
        // performScrollToNode fails when no node matches, so each exact unlocked title must exist
        // in the list.
        achievements.forEach { list.performScrollToNode(hasText(it)) }

        // Newest first: the two CPU wins above the human win.
        list.performScrollToNode(hasText("3 moves | 10s"))
        // The substring match catches every history row; sorting by top gives the order on screen,
        // and each row's single text is read.
        val rows = rule.onAllNodesWithText(" moves | ", substring = true).fetchSemanticsNodes()
            .sortedBy { it.boundsInRoot.top }.map { it.config[SemanticsProperties.Text].single().text }
        // Written as 3, 12 and 14 moves, they must show in reverse order.
        assertEquals(listOf("14 moves | 10s", "12 moves | 10s", "3 moves | 10s"), rows)
    }
}
