/*
 * Launches MainActivity under Robolectric through the Compose test rule and checks the start
 * state. The checks are that the application object is the app's own class and its stored
 * instance, that every main menu label is shown, and that the five sound effects are written as
 * WAV files in the cache. A second test checks that a pressed menu button shrinks and grows back
 * once the pointer slides off. Each test advances the test clock before it looks at the screen, so
 * entry animations have settled.
 */
package com.example.cascadereaction

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 1: the app starts through its manifest on the main menu. Also the README's start command. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTheMainMenu() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        assertTrue(app is CascadeReactionApplication)
        assertSame(app, CascadeReactionApplication.instance)
        // One second on the test clock lets time-based UI reach its resting state before the
        // labels are looked up.
        rule.mainClock.advanceTimeBy(1_000)
        for (label in listOf("CASCADE", "REACTION", "Play Against CPU", "Pass & Play Local", "🧩 Cascade Puzzles", "Settings & Skins", "Battle Statistics")) {
            rule.onNodeWithText(label).assertIsDisplayed()
        }
        // The sound pool's effects are generated as WAV files in the cache.
        val wavs = listOf("click", "place", "explode", "cascade", "win").map { File(app.cacheDir, "$it.wav") }
        // The files can appear after the menu does, so the test polls for up to 5 000 ms until all
        // five exist.
        rule.waitUntil(5_000) { wavs.all { it.exists() } }
        // A WAV file opens with the four ASCII bytes RIFF, so a file without them fails the check.
        assertTrue(wavs.all { it.readBytes().copyOfRange(0, 4).decodeToString() == "RIFF" })

        // Collects every text in the semantics tree only so it can be printed as a readable
        // listing of the menu.
        val shown = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("Main menu of ${app.getString(R.string.app_name)}:\n  " + shown.joinToString("\n  "))
    }

    @Test
    fun aMenuButtonShrinksWhilePressed() {
        rule.mainClock.advanceTimeBy(1_000)
        val button = rule.onNodeWithText("Play Against CPU")
        val width = button.fetchSemanticsNode().boundsInRoot.width
        button.performTouchInput { down(center) }
        rule.mainClock.advanceTimeBy(1_000)
        // A held button should be 95 % of its width, so a 200 px button should measure 190 px,
        // with 1 px of tolerance.
        assertEquals(width * 0.95f, button.fetchSemanticsNode().boundsInRoot.width, 1f)
        // Sliding off the button ends the press without a click, and the button grows back.
        button.performTouchInput { moveTo(topLeft - center); up() }
        rule.mainClock.advanceTimeBy(1_000)
        assertEquals(width, button.fetchSemanticsNode().boundsInRoot.width, 0.5f)
    }
}
