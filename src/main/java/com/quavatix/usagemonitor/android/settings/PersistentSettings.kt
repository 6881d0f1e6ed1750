package com.quavatix.usagemonitor.android.settings

/**
 * The base of a settings object kept in the persistent store `name`, with the observers that its
 * changes are posted to.
 */
abstract class PersistentSettings<T : SettingsObserver>(name: String) {

    val persistentStore = PersistentStore(name)

    val observers: MutableList<T> = ArrayList()

    /** The string under `key`, or null where it holds nothing. */
    fun getString(key: String): String? = persistentStore.preferences.getString(key, null)

    /** The int under `key`, or 0 where it holds nothing. */
    fun getInteger(key: String): Int = persistentStore.preferences.getInt(key, 0)

    internal abstract fun createDefaults(clearFirst: Boolean)

    internal abstract val settingsRevision: Int

    internal abstract val urlForSettingsRequest: String?

    internal abstract fun postSettingsChangedEvent(keysAffected: Set<String>)
}
