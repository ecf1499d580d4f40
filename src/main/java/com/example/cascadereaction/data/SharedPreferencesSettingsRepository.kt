/*
 * Keeps game settings in a StateFlow and mirrors them as one JSON string under the key "settings"
 * in a private preferences file.
 */
package com.example.cascadereaction.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

class SharedPreferencesSettingsRepository(private val context: Context) : SettingsRepository {
    private val prefs: SharedPreferences = context.getSharedPreferences("game_settings", Context.MODE_PRIVATE)
    /**
     * Collectors see GameSettings() defaults until init replaces them with the stored copy.
     */
    private val _settingsFlow = MutableStateFlow(GameSettings())
    override val settingsFlow: StateFlow<GameSettings> = _settingsFlow.asStateFlow()

    init {
        val jsonStr = prefs.getString("settings", null)
        if (jsonStr != null) {
            try {
                _settingsFlow.value = Json.decodeFromString(GameSettings.serializer(), jsonStr)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override suspend fun updateSettings(settings: GameSettings) {
        // The flow is updated before the write, so collectors get the new value even if encoding
        // throws.
        _settingsFlow.value = settings
        try {
            val jsonStr = Json.encodeToString(GameSettings.serializer(), settings)
            // apply() writes in the background and reports no failure, so this function returns
            // without waiting for the disk.
            prefs.edit().putString("settings", jsonStr).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
