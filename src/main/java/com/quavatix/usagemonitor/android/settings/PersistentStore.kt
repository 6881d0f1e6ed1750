package com.quavatix.usagemonitor.android.settings

import android.content.Context
import android.content.SharedPreferences
import com.quavatix.usagemonitor.android.core.UsageMonitorApplication

/**
 * The persistent store: the SharedPreferences file `name` of the running application. A key is
 * locked where the file `name`.locked holds true under it.
 */
class PersistentStore(private val name: String) {

    val preferences: SharedPreferences
        get() = open(name)

    fun keys(): Set<String> = preferences.all.keys

    fun isLocked(key: String): Boolean = open("$name.locked").getBoolean(key, false)

    private fun open(fileName: String): SharedPreferences =
        UsageMonitorApplication.context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
}
