package com.quavatix.usagemonitor.android.settings

/**
 * Told of the keys that a change of settings affected.
 */
interface SettingsObserver {
    fun onSettingsChanged(keysAffected: Set<String>)
}
