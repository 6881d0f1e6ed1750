package com.quavatix.usagemonitor.android.core

import android.content.Context
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's start: alone in its JVM, so that it sees PassiveSettings made for the first time. */
@RunWith(RobolectricTestRunner::class)
class UsageMonitorApplicationTest {

    @Test
    fun startWritesTheDefaults() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is UsageMonitorApplication)
        // Written by the start itself, before the test touches PassiveSettings.
        val store = app.getSharedPreferences("UMSettings", Context.MODE_PRIVATE)
        assertEquals("www.primary.example", store.getString("serverDomainUrl", null))

        assertEquals("https://api.vendor.example/v1/settings", PassiveSettings.urlForSettingsRequest)
        assertEquals(0, PassiveSettings.settingsRevision)
        assertFalse(PassiveSettings.isRegistered())
    }
}
