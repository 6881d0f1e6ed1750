/*
 * Tests PassiveSettings against a Robolectric store that each test fills itself. The helpers seed
 * keys through SettingsEditor on PassiveSettings.persistentStore and read the raw file
 * "UMSettings" back, so every assertion relies on that file being the one PassiveSettings keeps.
 * Each test writes its inputs, calls one PassiveSettings method, and checks the result through its
 * getters, the raw file or the captured log.
 */
package com.quavatix.usagemonitor.android.settings

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.quavatix.usagemonitor.android.settings.PassiveSettings.PassiveKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** Each test gets a new application with an empty store, and writes what it needs itself. */
@RunWith(RobolectricTestRunner::class)
class PassiveSettingsTest {

    /**
     * Reads the file by name, past PersistentStore, so that types the settings getters can't read,
     * such as the Long checked after the first createDefaults, can still be asserted.
     */
    private fun prefs(name: String = "UMSettings"): SharedPreferences =
        RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Only String and Int values are written; the when passes over a pair of any other type.
     */
    private fun write(vararg values: Pair<String, Any>) {
        val editor = SettingsEditor(PassiveSettings.persistentStore)
        for ((key, value) in values) {
            when (value) {
                is String -> editor.put(key, value)
                is Int -> editor.put(key, value)
            }
        }
        // One apply makes the whole batch visible at once, before the calls that follow it read
        // the store.
        editor.apply()
    }

    @Test
    fun createDefaultsRewritesDefaultsAndKeepsTheGroupGuidAndReferrer() {
        // Revision 7 and a dev group are seeded so that createDefaults(false) is seen to reset the
        // revision to 0, keep the client key, and take the settings URL from the stored group.
        write(PassiveKeys.INT_PASSIVE_SETTINGS_REVISION to 7, PassiveKeys.STR_PASSIVE_CLIENT_KEY to "client",
            PassiveKeys.STR_SERVER_GROUP_ID to "dev.primary.example", PassiveKeys.STR_DEVICE_ID_GUID to "guid",
            PassiveKeys.STR_INSTALL_REFERRER to "referrer")

        PassiveSettings.createDefaults(false)
        assertEquals(0, PassiveSettings.settingsRevision)
        assertEquals("client", PassiveSettings.getString(PassiveKeys.STR_PASSIVE_CLIENT_KEY))
        assertEquals("https://api-dev.staging.example/v1/settings", PassiveSettings.urlForSettingsRequest)
        assertEquals(51200L, prefs().all[PassiveKeys.LONG_DGP_UPLOAD_FILE_SIZE_THRESHOLD])

        // With clearFirst, the store is cleared, so the client key is gone, while the group, GUID
        // and referrer written before still come back.
        PassiveSettings.createDefaults(true)
        assertNull(PassiveSettings.getString(PassiveKeys.STR_PASSIVE_CLIENT_KEY))
        assertEquals("dev.primary.example", PassiveSettings.getString(PassiveKeys.STR_SERVER_GROUP_ID))
        assertEquals("guid", PassiveSettings.getString(PassiveKeys.STR_DEVICE_ID_GUID))
        assertEquals("referrer", PassiveSettings.getString(PassiveKeys.STR_INSTALL_REFERRER))
        assertEquals(0, PassiveSettings.settingsRevision)

        // An empty group id is handled as no group: the production group from AppConfig is
        // written, and the settings URL moves to production.
        write(PassiveKeys.STR_SERVER_GROUP_ID to "")
        PassiveSettings.createDefaults(false)
        assertEquals("www.primary.example", PassiveSettings.getString(PassiveKeys.STR_SERVER_GROUP_ID))
        assertEquals("https://api.vendor.example/v1/settings", PassiveSettings.urlForSettingsRequest)
    }

    @Test
    fun dgpFilterSpecListsUnlockedKeysUnderThePrefix() {
        // "networkc" lacks the dot after the prefix and "network.d" is locked, which leaves "a"
        // and "b"; the list is sorted because its order isn't fixed.
        write("network.a" to "1", "network.b" to "2", "networkc" to "3", "network.d" to "4")
        prefs("UMSettings.locked").edit().putBoolean("network.d", true).commit()

        assertEquals(listOf("a", "b"), PassiveSettings.getDgpFilterSpec("network").sorted())
    }

    @Test
    fun registeredOnlyWithANonEmptyClientId() {
        // A new store holds no client key, and an empty one counts the same.
        assertFalse(PassiveSettings.isRegistered())
        write(PassiveKeys.STR_PASSIVE_CLIENT_KEY to "")
        assertFalse(PassiveSettings.isRegistered())
        write(PassiveKeys.STR_PASSIVE_CLIENT_KEY to "client")
        assertTrue(PassiveSettings.isRegistered())
    }

    @Test
    fun settingsChangedEventReachesEveryObserver() {
        val received = ArrayList<Set<String>>()
        // Two observers are added, so one post must yield the same key set twice, once for each.
        repeat(2) {
            PassiveSettings.observers.add(object : SettingsObserver {
                override fun onSettingsChanged(keysAffected: Set<String>) {
                    received.add(keysAffected)
                }
            })
        }

        PassiveSettings.postSettingsChangedEvent(setOf("revision", "clientId"))
        assertEquals(List(2) { setOf("revision", "clientId") }, received)
    }

    @Test
    fun updateUrlsWritesAKnownGroupsUrlsAndOnlyTheIdOfAnUnknownOne() {
        // A known group overwrites this old status URL with an empty one, as it does the subscribe
        // URL.
        write(PassiveKeys.STR_IN_APP_MESSAGING_STATUS_URL to "https://old.example/statuses")
        PassiveSettings.updateUrls("ru.primary.example")
        assertEquals("ru.primary.example", PassiveSettings.getString(PassiveKeys.STR_SERVER_GROUP_ID))
        assertEquals("https://ru.primary.example/Time/Get", PassiveSettings.getString(PassiveKeys.STR_TIME_SYNC_URL))
        assertEquals("https://ru.primary.example/RegisterClient.ashx", PassiveSettings.getString(PassiveKeys.STR_REGISTRATION_URL))
        assertEquals("https://ru.primary.example/GetSettings.ashx", PassiveSettings.urlForSettingsRequest)
        assertEquals("https://ru.primary.example/DgpHandler.ashx", PassiveSettings.getString(PassiveKeys.STR_DGP_UPLOAD_URL))
        assertEquals("", PassiveSettings.getString(PassiveKeys.STR_IN_APP_MESSAGING_SUBSCRIBE_URL))
        assertEquals("", PassiveSettings.getString(PassiveKeys.STR_IN_APP_MESSAGING_STATUS_URL))

        // An unknown id writes only the group id: the earlier URLs stay, and an error is logged,
        // which ShadowLog captures from Log.e.
        PassiveSettings.updateUrls("nowhere.example")
        assertEquals("nowhere.example", PassiveSettings.getString(PassiveKeys.STR_SERVER_GROUP_ID))
        assertEquals("https://ru.primary.example/GetSettings.ashx", PassiveSettings.urlForSettingsRequest)
        assertTrue(ShadowLog.getLogs().any {
            it.type == Log.ERROR && it.msg.contains("unknown server id: nowhere.example")
        })
    }
}
