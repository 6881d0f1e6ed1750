package com.quavatix.usagemonitor.android.core

import android.app.Application
import android.content.Context
import com.quavatix.usagemonitor.android.settings.PassiveSettings

/**
 * The app's start: keeps the application context for the settings store, then writes the
 * passive settings' defaults.
 */
class UsageMonitorApplication : Application() {

    companion object {
        /** The context of the running application, from which the settings store is read. */
        lateinit var context: Context
            private set
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        // The first access to PassiveSettings runs its init, which writes the defaults.
        PassiveSettings.settingsRevision
    }
}
