/*
 * Shows and edits the player's settings over the saved skin's background: general switches, music
 * volume, the skin, and the fluid background's palette and sliders. Values flow from the
 * repository into local state holders. Edits stay local until the user leaves through the top-bar
 * back button or the system back, and both paths run saveAndLeave. The rule switches work
 * differently: each writes to the repository at once through its own update call and displays the
 * saved value. SettingsCard, SettingSwitch, SettingSlider and SettingChip give every row the same
 * look.
 */
package com.example.cascadereaction.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cascadereaction.CascadeReactionApplication
import com.example.cascadereaction.audio.SoundPoolManager
import com.example.cascadereaction.data.GameSettings
import com.example.cascadereaction.data.ThemeSkin
import com.example.cascadereaction.theme.AccentCyan
import com.example.cascadereaction.theme.CyberBlack
import com.example.cascadereaction.theme.GradientCardBorder
import com.example.cascadereaction.theme.LavaStone
import com.example.cascadereaction.theme.TextMuted
import com.example.cascadereaction.theme.TextPrimary
import com.example.cascadereaction.theme.TextSecondary
import com.example.cascadereaction.theme.VoidBlack
import com.example.cascadereaction.theme.VoidElevated
import com.example.cascadereaction.theme.VoidGlass
import com.example.cascadereaction.ui.components.AmbientParticles
import com.example.cascadereaction.ui.components.AuroraParticles
import com.example.cascadereaction.ui.components.CyberParticles
import com.example.cascadereaction.ui.components.LavaParticles
import com.example.cascadereaction.ui.components.LumiParticles
import com.example.cascadereaction.ui.theme.pressScale
import kotlinx.coroutines.launch

/** Palette names understood by assets/fluid/fluid.html; "rainbow" is the GameSettings default. */
private val fluidPalettes = listOf("rainbow", "ocean", "fire", "neon")

/**
 * Needs the experimental Material 3 opt-in because it uses TopAppBar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val repository = CascadeReactionApplication.instance.settingsRepository
    // Until the repository emits, the default GameSettings() is shown. Each holder below is keyed
    // on its saved value, so it is recreated when the stored value arrives and the defaults never
    // overwrite it.
    val settingsState = repository.settingsFlow.collectAsState(initial = GameSettings())
    // saved always mirrors the newest repository emission. It drives the background, the particles
    // and the rule switches directly.
    val saved = settingsState.value
    // All saves launch in this scope, so leaving the composition cancels any save still running.
    val scope = rememberCoroutineScope()

    // Edited locally and saved together on leaving
    val sound = remember(saved.sound) { mutableStateOf(saved.sound) }
    // Each holder is keyed on its own field. When a rule switch saves and the flow emits again,
    // these keys are unchanged, so unsaved edits here survive.
    val vibrate = remember(saved.vibrate) { mutableStateOf(saved.vibrate) }
    val confirmMoves = remember(saved.confirmMoves) { mutableStateOf(saved.confirmMoves) }
    val colorVision = remember(saved.colorVision) { mutableStateOf(saved.colorVision) }
    val themeSkin = remember(saved.themeSkin) { mutableStateOf(saved.themeSkin) }
    // Float holders let SettingSlider write into them directly.
    val musicVolume = remember(saved.musicVolume) { mutableFloatStateOf(saved.musicVolume) }
    val fluidPalette = remember(saved.fluidPalette) { mutableStateOf(saved.fluidPalette) }
    val fluidSpeed = remember(saved.fluidSpeed) { mutableFloatStateOf(saved.fluidSpeed) }
    val fluidDensity = remember(saved.fluidDensity) { mutableFloatStateOf(saved.fluidDensity) }
    val fluidSwirl = remember(saved.fluidSwirl) { mutableFloatStateOf(saved.fluidSwirl) }
    val fluidGlow = remember(saved.fluidGlow) { mutableFloatStateOf(saved.fluidGlow) }

    // The top bar's back button and the system back both save, then return.
    val saveAndLeave: () -> Unit = {
        scope.launch {
            // The holders are passed as objects, not as their current values.
            saveSettingsAndNavigateBack(
                repository, onBack, settingsState, sound, vibrate, confirmMoves, colorVision,
                themeSkin, musicVolume, fluidPalette, fluidSpeed, fluidDensity, fluidSwirl, fluidGlow
            )
        }
    }
    // Intercepts system back for as long as this screen is composed, so leaving this way always
    // goes through saveAndLeave.
    BackHandler { saveAndLeave() }

    // Exhaustive over ThemeSkin; a new skin needs a branch here and in the particle switch below.
    val skinBg = when (saved.themeSkin) {
        // Follows the saved skin, so a newly picked chip changes the background only after the
        // settings are saved and re-emitted.
        ThemeSkin.COSMIC, ThemeSkin.FLUID -> VoidBlack
        ThemeSkin.CYBER -> CyberBlack
        ThemeSkin.LAVA -> LavaStone
        ThemeSkin.LUMI -> Color(0xFF0F051D)
        ThemeSkin.AURORA -> Color(0xFF020E22)
    }

    // Background and particles sit behind the transparent Scaffold.
    Box(modifier = Modifier.fillMaxSize().background(skinBg), contentAlignment = Alignment.TopStart) {
        when (saved.themeSkin) {
            // Here FLUID gets the ambient particles rather than the fluid page that the game
            // screen shows.
            ThemeSkin.COSMIC, ThemeSkin.FLUID -> AmbientParticles()
            ThemeSkin.CYBER -> CyberParticles()
            ThemeSkin.LAVA -> LavaParticles()
            ThemeSkin.LUMI -> LumiParticles()
            ThemeSkin.AURORA -> AuroraParticles()
        }

        // A transparent container lets the background and particles show through.
        Scaffold(
            modifier = modifier,
            topBar = {
                TopAppBar(
                    title = { Text("Settings & Skins", fontWeight = FontWeight.Bold) },
                    navigationIcon = {
                        IconButton(onClick = { SoundPoolManager.playClick(); saveAndLeave() }, modifier = Modifier.pressScale()) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Transparent,
                        titleContentColor = TextPrimary
                    )
                )
            },
            containerColor = Color.Transparent
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                SettingsCard("General") {
                    // Each switch edits only its local holder; nothing is stored until the user
                    // leaves.
                    SettingSwitch("Sound", sound.value) { sound.value = it }
                    SettingSwitch("Vibrate", vibrate.value) { vibrate.value = it }
                    SettingSwitch("Confirm moves", confirmMoves.value) { confirmMoves.value = it }
                    SettingSwitch("Colour-vision", colorVision.value) { colorVision.value = it }
                    // Volume runs from 0 to 1. The slider writes every drag step into the local
                    // holder.
                    SettingSlider("Music volume", musicVolume, 0f..1f)
                }

                SettingsCard("Skin") {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // One chip per ThemeSkin entry, so a new skin appears here without further
                        // code.
                        ThemeSkin.entries.forEach { skin ->
                            // COSMIC is shown as "Cosmic", and so on.
                            SettingChip(skin.name.lowercase().replaceFirstChar { it.uppercase() }, themeSkin.value == skin) {
                                themeSkin.value = skin
                            }
                        }
                    }
                }

                SettingsCard("Fluid") {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Palette chips match by exact name, so a saved palette missing from
                        // fluidPalettes leaves every chip unselected.
                        fluidPalettes.forEach { palette ->
                            SettingChip(palette.replaceFirstChar { it.uppercase() }, fluidPalette.value == palette) {
                                fluidPalette.value = palette
                            }
                        }
                    }
                    // All four fluid sliders share the range 0.2 to 3.
                    SettingSlider("Speed", fluidSpeed, 0.2f..3f)
                    SettingSlider("Density", fluidDensity, 0.2f..3f)
                    SettingSlider("Swirl", fluidSwirl, 0.2f..3f)
                    SettingSlider("Glow", fluidGlow, 0.2f..3f)
                }

                // Rule switches are saved at once and read straight from the saved settings.
                SettingsCard("Strategic Rules") {
                    // The switch reads saved.useObstacles, so it moves only after the repository
                    // emits the stored change.
                    SettingSwitch("Quantum Black Hole", saved.useObstacles) {
                        scope.launch { updateUseObstacles(repository, settingsState, it) }
                    }
                    SettingSwitch("Portal Wormholes", saved.usePortals) {
                        scope.launch { updateUsePortals(repository, settingsState, it) }
                    }
                    SettingSwitch("Toroidal Wrap Grid", saved.useToroidal) {
                        scope.launch { updateUseToroidal(repository, settingsState, it) }
                    }
                    SettingSwitch("Fog of War", saved.useFogOfWar) {
                        scope.launch { updateUseFogOfWar(repository, settingsState, it) }
                    }
                    SettingSwitch("Blitz Turn Timer", saved.useBlitzTimer) {
                        scope.launch { updateUseBlitzTimer(repository, settingsState, it) }
                    }
                    SettingSwitch("Radioactive Super Atoms", saved.useRadioactive) {
                        scope.launch { updateUseRadioactive(repository, settingsState, it) }
                    }
                }
            }
        }
    }
}

/**
 * A titled card. The caller's rows follow the title after an 8 dp gap, in a column.
 */
@Composable
private fun SettingsCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The card is semi-transparent, so the skin background shows faintly behind each section.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = VoidElevated.copy(alpha = 0.7f)),
        border = BorderStroke(1.dp, GradientCardBorder)
    ) {
        Column(modifier = Modifier.padding(18.dp)) {
            Text(title, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = AccentCyan, letterSpacing = 0.5.sp)
            Spacer(Modifier.height(8.dp))
            content()
        }
    }
}

@Composable
private fun SettingSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The label takes all spare width, pushing the switch to the row's end.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = AccentCyan,
                checkedTrackColor = AccentCyan.copy(alpha = 0.3f),
                uncheckedThumbColor = TextMuted,
                uncheckedTrackColor = VoidGlass
            )
        )
    }
}

/**
 * Writes straight into the given holder, so the caller needs no change callback.
 */
@Composable
private fun SettingSlider(label: String, state: MutableFloatState, range: ClosedFloatingPointRange<Float>) {
    Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
        Text(label, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // Shown with one decimal in the default locale, so 0.97 reads as 1.0, and the decimal mark
        // can be a comma.
        Text("%.1f".format(state.floatValue), color = TextSecondary, fontSize = 12.sp)
    }
    // No steps are set, so the value moves continuously within the range.
    Slider(
        value = state.floatValue,
        onValueChange = { state.floatValue = it },
        valueRange = range,
        colors = SliderDefaults.colors(
            thumbColor = AccentCyan,
            activeTrackColor = AccentCyan,
            inactiveTrackColor = VoidGlass
        )
    )
}

/**
 * Every chip plays the click sound before running its own action.
 */
@Composable
private fun SettingChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = { SoundPoolManager.playClick(); onClick() },
        label = { Text(label, fontSize = 12.sp, fontWeight = FontWeight.Bold) },
        modifier = Modifier.pressScale(),
        shape = MaterialTheme.shapes.small,
        colors = FilterChipDefaults.filterChipColors(
            containerColor = VoidGlass,
            labelColor = TextSecondary,
            selectedContainerColor = AccentCyan.copy(alpha = 0.2f),
            selectedLabelColor = AccentCyan
        )
    )
}
