/*
 * Draws the main menu: a full-screen background and particle layer picked by the saved theme skin,
 * a title block, five stacked buttons and a footer label. Settings are read as a flow from the
 * application's settings repository, so the skin and the mute state follow saved changes while the
 * screen is shown. Each button plays a sound through SoundPoolManager and then calls one of the
 * navigation callbacks. Only the CPU button builds players itself and passes them straight to
 * onNavigateToGame. The layout is a Box with particles behind a SpaceBetween column, and the title
 * and buttons enter with staggered bounceEntry delays.
 */
package com.example.cascadereaction.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.cascadereaction.CascadeReactionApplication
import com.example.cascadereaction.audio.SoundPoolManager
import com.example.cascadereaction.data.GameSettings
import com.example.cascadereaction.data.ThemeSkin
import com.example.cascadereaction.engine.Difficulty
import com.example.cascadereaction.engine.Player
import com.example.cascadereaction.engine.PlayerRole
import com.example.cascadereaction.theme.AccentCyan
import com.example.cascadereaction.theme.AccentMagenta
import com.example.cascadereaction.theme.CyberBlack
import com.example.cascadereaction.theme.LavaStone
import com.example.cascadereaction.theme.PlayerColors
import com.example.cascadereaction.theme.GradientGlassSurface
import com.example.cascadereaction.theme.TextMuted
import com.example.cascadereaction.theme.TextSecondary
import com.example.cascadereaction.theme.VoidBlack
import com.example.cascadereaction.ui.components.AmbientParticles
import com.example.cascadereaction.ui.components.AuroraParticles
import com.example.cascadereaction.ui.components.CyberParticles
import com.example.cascadereaction.ui.components.LavaParticles
import com.example.cascadereaction.ui.components.LumiParticles
import com.example.cascadereaction.ui.theme.bounceEntry
import com.example.cascadereaction.ui.theme.pressScale

/**
 * Keeps no state of its own beyond the collected settings, and hands every navigation to the
 * caller through the five callbacks. The modifier parameter goes to the inner Column, not the
 * outer Box, so the themed background always fills the whole screen whatever the caller passes.
 */
@Composable
fun MenuScreen(
    onNavigateToGame: (Int, Int, List<Player>) -> Unit,
    onNavigateToStats: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToPlayerSetup: () -> Unit,
    onNavigateToPuzzleSelector: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Reading the repository through CascadeReactionApplication.instance means that instance must
    // exist before this composes. Until the flow emits, the default GameSettings() is used, so the
    // first frame can show the default skin and sound value. Each later emission recomposes the
    // screen, which swaps the background and particles and may re-run the mute effect below.
    val settings by CascadeReactionApplication.instance.settingsRepository.settingsFlow.collectAsState(GameSettings())

    // Sync audio mute status with saved settings
    LaunchedEffect(settings.sound) {
        // The effect is keyed on the sound flag alone, so skin changes do not re-run it. It runs
        // once with the default value on first composition, and again only if the stored value
        // differs from that default. The flag is inverted because setMuted takes a mute state
        // while the setting records sound on.
        SoundPoolManager.setMuted(!settings.sound)
    }

    // Base Background Color based on Theme
    val bgColor = when (settings.themeSkin) {
        ThemeSkin.COSMIC, ThemeSkin.FLUID -> VoidBlack
        ThemeSkin.CYBER -> CyberBlack
        ThemeSkin.LAVA -> LavaStone
        ThemeSkin.LUMI -> Color(0xFF0F051D)
        ThemeSkin.AURORA -> Color(0xFF020E22)
    }

    // The particle layer is the first child, so it draws beneath the Column added after it.
    Box(modifier = Modifier.fillMaxSize().background(bgColor)) {
        // Theme-Specific Dynamic Particle Backgrounds
        when (settings.themeSkin) {
            // Exactly one particle composable is active at a time. A skin change leaves the old
            // branch and starts the new one, so particle state does not carry over between skins.
            ThemeSkin.COSMIC, ThemeSkin.FLUID -> AmbientParticles()
            ThemeSkin.CYBER -> CyberParticles()
            ThemeSkin.LAVA -> LavaParticles()
            ThemeSkin.LUMI -> LumiParticles()
            ThemeSkin.AURORA -> AuroraParticles()
        }

        // Main Layout Container
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // SpaceBetween spreads the four children (this spacer, the header, the buttons and the
            // footer) from top to bottom. This fixed spacer leads the column, so the title starts
            // below the padded top edge rather than at it.
            Spacer(Modifier.height(32.dp))

            // Neon Header Section
            Column(
                modifier = Modifier.bounceEntry(delayMs = 200),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = "CASCADE",
                    style = MaterialTheme.typography.displayLarge.copy(
                        fontWeight = FontWeight.Black,
                        letterSpacing = 6.sp,
                        shadow = Shadow(
                            color = AccentCyan.copy(alpha = 0.6f),
                            offset = Offset.Zero,
                            blurRadius = 25f
                        )
                    ),
                    color = AccentCyan,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = "REACTION",
                    style = MaterialTheme.typography.displayMedium.copy(
                        fontWeight = FontWeight.Black,
                        letterSpacing = 4.sp,
                        shadow = Shadow(
                            color = AccentMagenta.copy(alpha = 0.6f),
                            offset = Offset.Zero,
                            blurRadius = 20f
                        )
                    ),
                    color = AccentMagenta,
                    textAlign = TextAlign.Center
                )
                // Adds 10dp on top of the column's 8dp spacedBy gap, so the tagline sits slightly
                // further from the title than the two title lines sit from each other.
                Spacer(Modifier.height(10.dp))
                // Fixed tagline, drawn with theme text colors rather than the skin, so it looks
                // the same on every background.
                Text(
                    text = "Quantum Chain reaction Strategy Board",
                    color = TextSecondary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.5.sp,
                    textAlign = TextAlign.Center
                )
            }

            // Action Buttons
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Play Against CPU - Main Button with Gradient
                Button(
                    onClick = {
                        SoundPoolManager.playPlace()
                        val humanPlayer = Player(0, "You", PlayerColors[0].value.toLong(), false, role = PlayerRole.STANDARD)
                        val cpuPlayer = Player(1, "CPU Slayer", PlayerColors[1].value.toLong(), true, difficulty = Difficulty.SLAYER, role = PlayerRole.STANDARD)
                        onNavigateToGame(6, 8, listOf(humanPlayer, cpuPlayer))
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp)
                        .pressScale()
                        .bounceEntry(400),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    contentPadding = PaddingValues()
                ) {
                    // The click handler above builds a fixed two-player match: a human "You" in
                    // PlayerColors[0] and a CPU in PlayerColors[1] with Difficulty.SLAYER, both
                    // STANDARD role. The boolean is false for the human and true for the CPU. The
                    // Ints 6 and 8 are sent to onNavigateToGame unchanged. The packed ULong from
                    // Color.value becomes a Long through toLong, which keeps the same bits.
                    // Because the container is transparent and contentPadding is zero, this Box
                    // fills the button, and its gradient becomes the visible fill within the
                    // rounded shape.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                Brush.horizontalGradient(
                                    listOf(AccentCyan, AccentMagenta)
                                )
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Dark text on the cyan-to-magenta fill. The other buttons place accent or
                        // white text on the glass surface instead.
                        Text(
                            "Play Against CPU",
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.ExtraBold,
                            color = CyberBlack,
                            fontSize = 15.sp,
                            letterSpacing = 1.sp
                        )
                    }
                }

                // Pass & Play Local - Secondary Button
                Button(
                    onClick = {
                        SoundPoolManager.playClick()
                        onNavigateToPlayerSetup()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp)
                        .pressScale()
                        .bounceEntry(500),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    contentPadding = PaddingValues()
                ) {
                    // Later background modifiers draw over earlier ones. The faint white gradient
                    // is therefore layered on top of GradientGlassSurface. The other secondary buttons
                    // repeat this same two-layer fill.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(GradientGlassSurface)
                            .background(
                                Brush.linearGradient(
                                    listOf(Color.White.copy(alpha = 0.03f), Color.Transparent)
                                )
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Unlike the CPU button, this one plays the click sound rather than the
                        // place sound and builds no players. Player setup is left to the screen
                        // behind onNavigateToPlayerSetup.
                        Text(
                            "Pass & Play Local",
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.ExtraBold,
                            color = AccentCyan,
                            fontSize = 15.sp,
                            letterSpacing = 1.sp
                        )
                    }
                }

                // Cascade Puzzles Selector
                Button(
                    onClick = {
                        SoundPoolManager.playClick()
                        onNavigateToPuzzleSelector()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp)
                        .pressScale()
                        .bounceEntry(550),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    contentPadding = PaddingValues()
                ) {
                    // Its entry delay of 550 sits between the neighbouring 500 and 600, so the
                    // buttons still appear strictly top to bottom.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(GradientGlassSurface)
                            .background(
                                Brush.linearGradient(
                                    listOf(Color.White.copy(alpha = 0.03f), Color.Transparent)
                                )
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // The label starts with an emoji glyph, which renders from the device's
                        // emoji font alongside the magenta text.
                        Text(
                            "🧩 Cascade Puzzles",
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.ExtraBold,
                            color = AccentMagenta,
                            fontSize = 15.sp,
                            letterSpacing = 1.sp
                        )
                    }
                }

                // Settings & Stats
                Button(
                    onClick = {
                        SoundPoolManager.playClick()
                        onNavigateToSettings()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .pressScale()
                        .bounceEntry(600),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    contentPadding = PaddingValues()
                ) {
                    // The settings and statistics buttons are 50dp tall, against 54dp for the
                    // three above. Together with their Bold 14sp white labels, this sets them
                    // apart as a lower tier.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(GradientGlassSurface)
                            .background(
                                Brush.linearGradient(
                                    listOf(Color.White.copy(alpha = 0.03f), Color.Transparent)
                                )
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Settings changed through this route reach the menu again through
                        // settingsFlow, so the skin and mute state update here without any extra
                        // refresh call.
                        Text("Settings & Skins", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold, color = Color.White, fontSize = 14.sp, letterSpacing = 1.sp)
                    }
                }

                // Same glass styling as the settings button. At 700 it has the longest entry
                // delay, so it is the last button to appear.
                Button(
                    onClick = {
                        SoundPoolManager.playClick()
                        onNavigateToStats()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .pressScale()
                        .bounceEntry(700),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    contentPadding = PaddingValues()
                ) {
                    // Opens the statistics screen through onNavigateToStats after the click sound.
                    // Nothing from the menu's state is passed along.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(GradientGlassSurface)
                            .background(
                                Brush.linearGradient(
                                    listOf(Color.White.copy(alpha = 0.03f), Color.Transparent)
                                )
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // White Bold 14sp label matching the settings button, so the two
                        // lower-tier buttons read as a pair.
                        Text("Battle Statistics", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold, color = Color.White, fontSize = 14.sp, letterSpacing = 1.sp)
                    }
                }
            }

            // As the last child of the SpaceBetween column, this static label is placed at the
            // bottom, inside the 32dp vertical padding.
            Text(
                text = "Version 2.1 — Advanced Spec",
                color = TextMuted,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 1.sp
            )
        }
    }
}
