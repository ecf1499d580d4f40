/*
 * Exposes game settings as a stream and accepts whole replacement settings objects.
 */
package com.example.cascadereaction.data

import kotlinx.coroutines.flow.Flow

interface SettingsRepository {
    val settingsFlow: Flow<GameSettings>
    suspend fun updateSettings(settings: GameSettings)
}
