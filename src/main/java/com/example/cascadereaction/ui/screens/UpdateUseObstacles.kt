/*
 * Saves an obstacles toggle by copying the current GameSettings held in the Compose state and
 * passing the result to the repository's suspend update.
 */
package com.example.cascadereaction.ui.screens

import androidx.compose.runtime.State
import com.example.cascadereaction.data.GameSettings
import com.example.cascadereaction.data.SettingsRepository

/**
 * Other fields keep their values from the state snapshot read here; only useObstacles changes.
 */
internal suspend fun updateUseObstacles(repository: SettingsRepository, settingsState: State<GameSettings>, value: Boolean) {
    // The repository receives a whole GameSettings object, so this function writes every field at
    // once.
    repository.updateSettings(settingsState.value.copy(useObstacles = value))
}
