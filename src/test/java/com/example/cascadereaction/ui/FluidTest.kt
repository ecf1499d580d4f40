/*
 * Saves Fluid-skin settings through the app's settings repository, then starts a CPU game and
 * finds the WebView in the activity's view tree. Robolectric's WebView shadow is used to check the
 * page URL built from those settings. It is also used to check the JavaScript the game runs once a
 * cell bursts, and that none runs before.
 */
package com.example.cascadereaction.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.cascadereaction.CascadeReactionApplication
import com.example.cascadereaction.MainActivity
import com.example.cascadereaction.data.GameSettings
import com.example.cascadereaction.data.ThemeSkin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 9: with the Fluid skin the game shows the fluid page, tuned, and splats it on explosions. */
@RunWith(RobolectricTestRunner::class)
class FluidTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Searches the view tree depth-first and returns the first WebView found, or null if there is
     * none.
     */
    private fun webView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    @Test
    fun fluidPageBehindTheGameSplatsOnExplosions() {
        runBlocking {
            // The save runs before the menu is used, so the game screen opens with these settings;
            // runBlocking waits until the save completes.
            CascadeReactionApplication.instance.settingsRepository.updateSettings(
                GameSettings(themeSkin = ThemeSkin.FLUID, fluidPalette = "ocean", fluidSpeed = 2f)
            )
        }
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("Play Against CPU").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        val page = shadowOf(webView(rule.activity.window.decorView)!!)
        // Only palette and speed were set, so density, swirl and glow appear at 1.0.
        assertEquals("file:///android_asset/fluid/fluid.html?palette=ocean&speed=2.0&density=1.0&swirl=1.0&glow=1.0", page.lastLoadedUrl)

        // Two orbs in a corner burst it.
        rule.onNodeWithTag("cell_0_0").performClick()
        // Waiting for the CPU's first orb means the turn is back with the player; nothing has
        // burst yet, so no script has run.
        rule.waitUntil(5_000) { rule.onAllNodes(hasContentDescription("CPU Slayer: 1")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(null, page.lastEvaluatedJavascript)
        // A second tap brings the corner to 2 of 2, so it bursts.
        rule.onNodeWithTag("cell_0_0").performClick()
        rule.waitUntil(5_000) { page.lastEvaluatedJavascript != null }
        // The expression calls CRsplat only if the page defines it.
        assertEquals("window.CRsplat && window.CRsplat();", page.lastEvaluatedJavascript)
    }
}
