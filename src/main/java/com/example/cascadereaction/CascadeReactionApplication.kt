/*
 * Application subclass that, in onCreate, stores itself as a static instance and builds the stats
 * and settings repositories and the sound pool, which onTerminate releases.
 */
package com.example.cascadereaction

import android.app.Application
import com.example.cascadereaction.audio.SoundPoolManager
import com.example.cascadereaction.data.FileStatsRepository
import com.example.cascadereaction.data.SettingsRepository
import com.example.cascadereaction.data.SharedPreferencesSettingsRepository
import com.example.cascadereaction.data.StatsRepository

class CascadeReactionApplication : Application() {
    lateinit var statsRepository: StatsRepository
        private set
    lateinit var settingsRepository: SettingsRepository
        private set

    companion object {
        /**
         * Assigned only in onCreate, so reading it before that throws
         * UninitializedPropertyAccessException; the same holds for both repository properties.
         */
        lateinit var instance: CascadeReactionApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        statsRepository = FileStatsRepository(this)
        settingsRepository = SharedPreferencesSettingsRepository(this)
        SoundPoolManager.init(this)
    }

    override fun onTerminate() {
        SoundPoolManager.release()
        super.onTerminate()
    }
}
