package com.quavatix.usagemonitor.android.utils

import android.util.Log

/**
 * The app's log, written to android.util.Log under one tag.
 */
object RMLog {
    private const val TAG = "UsageMonitor"

    fun logV(message: String) {
        Log.v(TAG, message)
    }

    fun logE(message: String) {
        Log.e(TAG, message)
    }
}
