/*
 * Saves the edited settings, then leaves the screen. It builds a new GameSettings from the current
 * stored value and overrides fields with the values held in the screen's editable state holders.
 * It calls the repository update first and navigates only after that suspend call returns.
 */
package com.example.cascadereaction.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.cascadereaction.data.GameSettings
import com.example.cascadereaction.data.SettingsRepository
import com.example.cascadereaction.data.ThemeSkin

internal suspend fun saveSettingsAndNavigateBack(
    repository: SettingsRepository,
    onNavigateBack: () -> Unit,
    settingsState: State<GameSettings>,
    sound: MutableState<Boolean>,
    vibrate: MutableState<Boolean>,
    confirmMoves: MutableState<Boolean>,
    colorVision: MutableState<Boolean>,
    themeSkin: MutableState<ThemeSkin>,
    musicVolume: MutableFloatState,
    fluidPalette: MutableState<String>,
    fluidSpeed: MutableFloatState,
    fluidDensity: MutableFloatState,
    fluidSwirl: MutableFloatState,
    fluidGlow: MutableFloatState,
) {
    repository.updateSettings(
        settingsState.value.copy(
            confirmMoves.value,
            sound.value,
            vibrate.value,
            colorVision.value,
            themeSkin = themeSkin.value,
            musicVolume = musicVolume.floatValue,
            fluidPalette = fluidPalette.value,
            fluidSpeed = fluidSpeed.floatValue,
            fluidDensity = fluidDensity.floatValue,
            fluidSwirl = fluidSwirl.floatValue,
            fluidGlow = fluidGlow.floatValue,
        ),
    )
    // If updateSettings throws, this line is never reached and the screen stays open.
    onNavigateBack()
}
