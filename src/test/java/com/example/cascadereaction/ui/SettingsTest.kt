/*
 * End-to-end test of Settings & Skins. It picks the Lava skin, turns Sound off and leaves with
 * Back. It then reads the saved settings both from the app's repository flow and from a newly
 * built SharedPreferencesSettingsRepository. Robolectric's ShadowSoundPool records which file
 * paths were played, so the test can tell that the click sounds before the change and is silent
 * after it.
 */
package com.example.cascadereaction.ui

import android.media.SoundPool
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.cascadereaction.CascadeReactionApplication
import com.example.cascadereaction.MainActivity
import com.example.cascadereaction.audio.SoundPoolManager
import com.example.cascadereaction.data.SharedPreferencesSettingsRepository
import com.example.cascadereaction.data.ThemeSkin
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSoundPool
import org.robolectric.util.ReflectionHelpers

/** Job 6: Settings & Skins, a skin and the sound switch saved on leaving. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun lavaSkinAndSoundOffAreSavedAndMuteTheEffects() {
        val app = CascadeReactionApplication.instance
        // The pool the app plays its effects through; the click is heard once its WAV is loaded.
        val pool = Shadow.extract<ShadowSoundPool>(ReflectionHelpers.getStaticField<SoundPool>(SoundPoolManager::class.java, "soundPool"))
        val click = File(app.cacheDir, "click.wav").absolutePath
        rule.mainClock.advanceTimeBy(1_000)
        // Each poll calls playClick again, since a call made before loading ends is not recorded
        // as played.
        rule.waitUntil(5_000) { SoundPoolManager.playClick(); pool.wasPathPlayed(click) }

        rule.onNodeWithText("Settings & Skins").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("Lava").performClick()
        // The switch on the "Sound" label's row.
        val soundRow = rule.onNodeWithText("Sound").fetchSemanticsNode().boundsInRoot
        rule.onNode(isToggleable() and SemanticsMatcher("in the Sound row") { it.boundsInRoot.center.y in soundRow.top..soundRow.bottom })
            .performClick()
        // Settings are saved on leaving, so Back comes before any read; Battle Statistics
        // appearing confirms the main menu is shown again.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("Battle Statistics").assertExists()

        val saved = runBlocking { app.settingsRepository.settingsFlow.first() }
        assertEquals(ThemeSkin.LAVA, saved.themeSkin)
        assertFalse(saved.sound)
        // Clearing the record first means a later match could only come from the playClick below.
        pool.clearPlayed()
        SoundPoolManager.playClick()
        assertFalse(pool.wasPathPlayed(click))

        // A new repository, as a restarted app would make, reads the same app data.
        val reread = SharedPreferencesSettingsRepository(app).settingsFlow.value
        assertEquals(ThemeSkin.LAVA, reread.themeSkin)
        assertFalse(reread.sound)
    }
}
