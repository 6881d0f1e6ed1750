package com.quavatix.usagemonitor.android.core

/**
 * This build's app configuration.
 */
object AppConfig {

    /** The server group that a store with no group uses: the production group. */
    fun getDefaultServerGroupId(): String = "www.primary.example"

    /** Whether the primary production server is swapped for the secondary one. */
    fun useSecondaryProductionServer(): Boolean = false
}
