package com.quavatix.usagemonitor.android.settings

/**
 * One batch of writes to a store. As with SharedPreferences.Editor, a clear takes effect before
 * the batch's writes, and apply makes the whole batch visible at once.
 */
class SettingsEditor(store: PersistentStore) {
    private val editor = store.preferences.edit()

    fun put(key: String, value: String) {
        editor.putString(key, value)
    }

    fun put(key: String, value: Int) {
        editor.putInt(key, value)
    }

    fun put(key: String, value: Long) {
        editor.putLong(key, value)
    }

    fun put(key: String, value: Boolean) {
        editor.putBoolean(key, value)
    }

    fun set(key: String, value: String) = put(key, value)

    fun clear() {
        editor.clear()
    }

    fun apply() {
        editor.apply()
    }
}
