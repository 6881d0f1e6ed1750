/*
 * Holds one app-wide key/value store, backed by the "UMSettings" persistent store, for values not
 * tied to any one monitor: identifiers, server endpoints, poll intervals, feature flags and
 * user-facing strings. On first access the object runs createDefaults(false), which rebuilds the
 * defaults but carries over the stored server group id, device GUID and install referrer. Endpoint
 * URLs are derived together from a single server group id by getServerUrls, both when defaults are
 * built and when updateUrls switches servers, so the group id and its URLs are written as one set.
 * postSettingsChangedEvent hands changed key sets to every registered observer, and
 * getDgpFilterSpec lists unlocked keys that share a dotted prefix.
 */
package com.quavatix.usagemonitor.android.settings

import com.quavatix.usagemonitor.android.core.AppConfig
import com.quavatix.usagemonitor.android.utils.RMLog

/**
 * Contains passive settings that are not tied to any one monitor in particular.
 * Takes care of managing the serverDomainUrl and derived urls, so that they are consistent.
 */
object PassiveSettings : PersistentSettings<SettingsObserver>("UMSettings") {

    /**
     * Runs once, when the object is first accessed, so defaults are queued and applied before any
     * getter on it can be used; passing false skips the clear step.
     */
    init {
        createDefaults(false)
    }

    /**
     * Key names under which each setting is stored. For every key that createDefaults defaults,
     * the constant's prefix (INT_, LONG_, BOOL_, STR_) matches the type of the value put there;
     * for example INT_HEARTBEAT_INTERVAL receives the Int 900 and LONG_JITTER_THRESHOLD receives
     * the Long 2000L.
     */
    object PassiveKeys {
        /**
         * Read back by settingsRevision; createDefaults resets it to 0 every time it builds
         * defaults.
         */
        const val INT_PASSIVE_SETTINGS_REVISION = "revision"

        /**
         * The stored key string differs from the constant name. Its value is the server group id
         * that getServerUrls switches on, and it is always the first pair in the list that method
         * returns.
         */
        const val STR_SERVER_GROUP_ID = "serverDomainUrl"
        const val STR_PASSIVE_CLIENT_KEY = "clientId"
        const val STR_PANELIST_ID = "panelistId"
        const val STR_DEVICE_ID_GUID = "deviceIdGuid"
        const val STR_PROV_ID = "provId"
        const val STR_INSTALL_REFERRER = "installReferrer"
        const val STR_PING_URL = "pingUrl"

        /**
         * These endpoint keys, together with the time sync and in-app messaging keys below, are
         * filled in this object only from the pairs that getServerUrls returns for a server group
         * id.
         */
        const val STR_REGISTRATION_URL = "urlRegistration"
        const val STR_HOME_NETWORK_URL = "urlHomeNetwork"
        const val STR_GET_SETTINGS_URL = "urlGetSettings"
        const val STR_DGP_UPLOAD_URL = "urlDgpUpload"
        const val STR_TIME_SYNC_URL = "timeSyncUrl"
        const val STR_IN_APP_MESSAGING_SUBSCRIBE_URL = "inAppMessagingSubscribeUrl"
        const val STR_IN_APP_MESSAGING_STATUS_URL = "inAppMessagingStatusUrl"
        const val BOOL_BROWSER_LAUNCHER_ON_REGISTRATION = "browserLauncherOnRegistration"

        /**
         * Not part of the per-server set: createDefaults puts fixed values here whatever server
         * group id is chosen.
         */
        const val STR_IPV4_DETECT_URL = "ipv4DetectUrl"
        const val STR_IPV6_DETECT_URL = "ipv6DetectUrl"

        /**
         * DGP\Network
         */
        const val INT_TRAFFIC_STATS_POLL_INTERVAL = "networkTrafficStatsPollInterval"
        const val INT_TRAFFIC_STATS_SHORT_TERM_THRESHOLD = "networkTrafficStatsShortTermThreshold"
        const val INT_TRAFFIC_STATS_LONG_TERM_THRESHOLD = "networkTrafficStatsLongTermThreshold"
        const val INT_NETWORK_REQUIRED_SIGNAL_STRENGTH_CHANGE = "networkRequiredSignalStrengthChange"
        const val INT_NETWORK_REQUIRED_TIME_SINCE_SIGNAL_STRENGTH_CHANGE = "networkRequiredTimeSinceSignalStrengthChange"
        const val INT_PASSIVE_NETWORK_WIFI_INTERVAL = "networkPassiveWifiInterval"

        /**
         * Person\Google Accounts
         */
        const val INT_PERSON_GOOGLE_ACCOUNTS_POLL_INTERVAL = "personGoogleAccountsPollInterval"

        /**
         * DGP\Power
         */
        const val INT_POWER_REQUIRED_BATTERY_LEVEL_CHANGE = "powerRequiredBatteryLevelChange"

        /**
         * brightness
         */
        const val INT_DISPLAY_BRIGHTNESS_POLL_INTERVAL = "displayBrightnessPollInterval"
        const val INT_DISPLAY_BRIGHTNESS_VALUE_THRESHOLD = "displayBrightnessValueThreshold"

        /**
         * GPS
         */
        const val INT_LOCATION_POLL_INTERVAL = "locationPollInterval"
        const val INT_LOCATION_CELL_CHANGE_MIN_INTERVAL = "locationCellChangeMinInterval"
        const val BOOL_LOCATION_PAUSE_WHEN_CAMPED_ON_WIFI = "locationPauseWhenCampedOnWifi"
        const val BOOL_LOCATION_FIX_ON_CELL_CHANGE = "locationFixOnCellChange"
        const val INT_LOCATION_CELL_BUFFER_LENGTH = "locationCellBufferLength"
        const val INT_LOCATION_MIN_BATTERY_LEVEL = "locationMinBatteryLevel"
        const val BOOL_USE_FINE_ACCURACY_LOCATION = "locationUseFineAccuracy"

        /**
         * CPU
         */
        const val INT_CPU_POLL_INTERVAL = "cpuPollInterval"

        /**
         * DGP\AppMonitor
         */
        const val INT_APP_MONITOR_POLL_INTERVAL = "appMonitorAppPollInterval"
        const val INT_APP_MONITOR_RUNNING_APP_POLL_INTERVAL = "appMonitorRunningAppPollInterval"
        const val BOOL_APP_MONITOR_LIGHT_MODE = "appMonitorLightMode"
        const val INT_APP_RUNNING_NOTIFICATION_PRIORITY = "androidAppRunningNotificationPriority"

        /**
         * ACR3
         */
        const val INT_ACR3_MODE = "acr3Mode"
        const val STR_ACR3_HOST = "acr3Host"
        const val STR_ACR3_ACCESS_KEY = "acr3AccessKey"
        const val STR_ACR3_ACCESS_SECRET = "acr3AccessSecret"
        const val STR_ACR3_DATABASE_IV_URL = "acr3DatabaseIvUrl"
        const val STR_ACR3_DATABASE_OP_URL = "acr3DatabaseOpUrl"
        const val STR_ACR3_DATABASE_DF_URL = "acr3DatabaseDfUrl"

        /**
         * ACR4
         */
        const val STR_ACR4_LICENCE = "acr4Licence"
        const val STR_ACR4_DEVICE_ID = "acr4DeviceId"

        /**
         * Heartbeat
         */
        const val INT_HEARTBEAT_INTERVAL = "heartbeatInterval"

        /**
         * URLs
         */
        const val STR_ACR_APP_BLACKLIST = "acrAndroidAppBlacklist"
        const val INT_SETTINGS_INTERVAL = "settingsInterval"
        const val INT_DGP_INTERVAL = "dgpInterval"
        const val INT_DGP_UPLOAD_INTERVAL = "dgpUploadIntervalNonroaming"
        const val LONG_DGP_UPLOAD_FILE_SIZE_THRESHOLD = "dgpUploadFileSizeThreshold"
        const val INT_BROWSER_LAUNCHER_INTERVAL = "browserLauncherInterval"
        /**
         * createDefaults resets this to 0L each time it rebuilds defaults.
         */
        const val LONG_LAST_BROWSER_LAUNCHER_NOTIFICATION_TIME = "lastBrowserLauncherNotificationTime"
        const val STR_BROWSER_LAUNCHER_URL = "browserLauncherUrl"
        const val STR_APP_STRINGS_URL = "appStringsUrl"
        const val STR_LICENCE_URL = "licenceUrl"
        const val STR_ACCESSIBILITY_RULES_URL = "accessibilityRulesUrl"
        const val STR_FAQ_URL = "faqUrl"
        const val STR_PRIVACY_POLICY_URL = "privacyPolicyUrl"
        const val STR_TERMS_URL = "termsUrl"
        const val STR_PII_SCRUB_DOMAIN_ONLY_URLS = "piiScrubDomainOnlyUrls"

        /**
         * User-related settings
         */
        const val STR_DISPLAY_NAME = "displayName"
        const val STR_COUNTRY_CODE = "countryCode"
        const val STR_USER_EMAIL_ADDRESS = "userEmailAddress"
        const val STR_LANGUAGE_CODE = "languageCode"
        const val STR_USER_SELECTABLE_LANGUAGES = "userSelectableLanguages"
        const val STR_USER_FAMILY_MEMBERS = "userFamilyMembers"

        const val BOOL_PRIVACY_MODE_ENABLED = "privacyModeEnabled"
        const val BOOL_DISABLE_RE_REGISTRATION = "disableReRegistration"
        const val BOOL_PLAY_STORE_REVIEW_PROMPT_IMMEDIATELY = "androidPlayStoreReviewPromptImmediately"
        const val INT_PLAY_STORE_REVIEW_PROMPT_INTERVAL = "androidPlayStoreReviewPromptInterval"
        const val BOOL_HELP_ENABLED = "helpEnabled"
        const val BOOL_ONBOARDING_REQUIRE_BACKGROUND_RUNNING = "androidOnboardingRequireBackgroundRunning"
        const val BOOL_ONBOARDING_REQUIRE_BATTERY_OPTIMISATION = "androidOnboardingRequireBatteryOptimisation"
        const val BOOL_ONBOARDING_REQUIRE_AUTO_START = "androidOnboardingRequireAutoStart"
        const val BOOL_ONBOARDING_REQUIRE_LOCK_THE_APP = "androidOnboardingRequireLockTheApp"
        const val BOOL_PROMPT_FOR_USAGE_STATS_PERMISSION = "androidPromptForUsageStatsPermission"
        const val BOOL_PROMPT_FOR_USAGE_STATS_PERMISSION_NOTIFICATION = "androidPromptForUsageStatsPermissionNotification"
        const val BOOL_PROMPT_FOR_ACCESSIBILITY_SERVICE_RESTART = "androidPromptForAccessibilityServiceRestart"
        const val BOOL_DISABLE_UPLOAD_BUTTON_AND_TEXT = "disableUploadButtonAndText"
        const val BOOL_ENABLE_BROWSER_LAUNCHER = "enableBrowserLauncher"
        const val BOOL_SUPPORT_SCREEN_ENABLED = "supportScreenEnabled"
        const val BOOL_SHOW_APP_UPGRADE_AVAILABLE = "androidShowAppUpdateAvailable"
        const val BOOL_DEACTIVATE_DEVICE = "deactivateDevice"
        const val BOOL_PAUSE_MONITORING_ON_LEGALS_URL_CHANGE = "pauseMonitoringOnLegalsUrlChange"
        const val BOOL_SURVEYS_ENABLED = "surveysEnabled"

        const val BOOL_ENABLE_ACCESSIBILITY_SERVICE = "enableAccessibilityService"
        const val BOOL_ACCESSIBILITY_USE_SMART_NODE_REFRESH = "accessibilityUseSmartNodeRefresh"
        const val BOOL_ENABLE_KEYWORD_SEARCH = "enableKeywordSearch"

        const val BOOL_ABOUT_PAGE_SHOW_PANELIST_ID = "aboutPageShowPanelistId"

        /**
         * VPN
         */
        const val BOOL_VPN_ENABLED = "vpnEnabled"
        const val BOOL_VPN_ON_DEVICE_CERTIFICATE_INSTALLED = "vpnOnDeviceCertificateInstalled"
        const val STR_VPN_ON_DEVICE_CERTIFICATE = "vpnOnDeviceCertificate"
        const val STR_VPN_ON_DEVICE_CAPTURE_EXTRA_HEADERS = "vpnOnDeviceAndroidCaptureExtraHeaders"
        const val STR_VPN_ON_DEVICE_SSL_WHITELIST = "vpnOnDeviceAndroidSslWhitelist"
        const val STR_VPN_REQUEST_BODY_WHITELIST = "webRequestBodyWhiteList"
        const val STR_VPN_RESPONSE_BODY_WHITELIST = "webResponseBodyWhiteList"
        const val STR_VPN_WHITELISTED_ANDROID_APPS = "vpnWhitelistedAndroidApps"
        const val STR_VPN_DISALLOWED_ANDROID_APPS = "vpnDisallowedAndroidApps"
        const val BOOL_VPN_POWER_MANAGER_ENABLED = "vpnPowerManagerEnabled"
        const val INT_VPN_MAX_PERMISSION_REJECTED_COUNT = "vpnMaxPermissionRejectedCount"

        /**
         * Android
         */
        const val BOOL_ANDROID_IGNORE_LOCATION_PERMISSION_FOR_NETWORK = "androidIgnoreLocationPermissionForNetwork"
        const val STR_HOME_NETWORK_MATCH_STRING = "homeNetworkMatchString"
        const val STR_ACCESSIBILITY_RULES = "accessibilityRules"
        const val INT_MIN_API_LEVEL_FOR_ACCESSIBILITY = "androidMinAPILevelForAccessibility"
        const val INT_MIN_API_LEVEL_FOR_USAGE_STATS = "androidMinAPILevelForUsageStats"
        const val STR_PROMPT_FOR_BACKGROUND_RUNNING_PATTERN = "androidPromptForBackgroundRunningPattern"
        const val STR_PROMPT_TO_LOCK_TO_RECENTS_SCREEN_PATTERN = "androidPromptToLockToRecentsScreenPattern"
        const val STR_PROMPT_FOR_AUTO_START_PATTERN = "androidPromptForAutoStartPattern"
        const val STR_PROMPT_TO_IGNORE_BATTERY_OPTIMISATION_PATTERN = "androidPromptToIgnoreBatteryOptimisationPattern"
        const val STR_SHOW_SWIPE_AWAY_WARNING_PATTERN = "androidShowSwipeAwayWarningPattern"
        const val STR_EXCLUDE_FROM_RECENTS_PATTERN = "androidExcludeFromRecentsPattern"
        const val INT_USAGE_STATS_MAXIMUM_STITCHING_INTERVAL = "androidUsageStatsMaximumStitchingInterval"
        const val INT_ACCESSIBILITY_MAX_EVENT_AGE = "accessibilityMaxEventAge"

        // Custom strings / assets
        const val STR_BROWSER_LAUNCHER_NOTIFICATION_TITLE = "browserLauncherNotificationTitle"
        const val STR_BROWSER_LAUNCHER_NOTIFICATION_TEXT = "browserLauncherNotificationText"
        const val STR_CUSTOMER_PUBLIC_KEY_FILE_NAME = "customerPublicKeyFileName"
        const val STR_CUSTOMER_PUBLIC_KEY = "customerPublicKey"
        const val STR_KEYWORD_SEARCH_URL_REGEX = "keywordSearchUrlRegex"
        const val STR_KEYWORD_SEARCH_MIME_TYPE_REGEX = "keywordSearchMimeTypeRegex"
        const val STR_KEYWORD_SEARCH_INPUT_URL = "keywordSearchInputUrl"
        /**
         * Unlike the other keys, this string uses snake case, so any lookup must use exactly this
         * spelling.
         */
        const val STR_BUNDLE_SLUG = "bundle_slug"
        const val STR_DASHBOARD_URL = "dashboardUrl"
        const val STR_DASHBOARD_URL_LABEL = "dashboardUrlLabel"
        const val STR_WEB_ACCESSIBILITY_PARAMS_FOR_BROWSER_URL = "webAccessibilityParamsForBrowserUrl"
        const val STR_WEB_HTTPS_DONT_ENCRYPT_FOR_URL = "webHttpsDontEncryptForUrl"

        /**
         * Support
         */
        const val STR_SUPPORT_PASSCODE = "supportPasscode"
        const val STR_SUPPORT_PHONE_NUMBER = "supportPhoneNumber"
        const val STR_SUPPORT_EMAIL = "supportEmail"

        /**
         * Timing/poll
         */
        const val LONG_JITTER_THRESHOLD = "jitterThreshold"
    }

    /**
     * Queues the server group id and its derived URLs into the caller's editor without applying
     * it; createDefaults owns the editor and applies it once all of its defaults are queued.
     */
    private fun setDefaults(editor: SettingsEditor, serverGroupId: String?) {

        // set urls based on the serverDomainUrl, falling back to the app config's default server
        val urls = if (serverGroupId.isNullOrEmpty()) {
            // A null or empty id falls back to AppConfig's default group, so a fresh store still
            // gets a full URL set. Because the first returned pair is the group id, the default id
            // is also put under STR_SERVER_GROUP_ID, after createDefaults has already put ""
            // there.
            getServerUrls(AppConfig.getDefaultServerGroupId())
        } else {
            getServerUrls(serverGroupId)
        }

        // Each pair is a key followed by its value, and they arrive in getServerUrls order, with
        // the group id first.
        for (serverUrlDetails in urls) {
            editor.put(serverUrlDetails.first, serverUrlDetails.second)
            RMLog.logV("setDefault " + serverUrlDetails.first + " = " + serverUrlDetails.second)
        }
    }

    /**
     * Builds the whole default set in one editor and applies it once at the end. The three
     * identity values are read before the optional clear and are put back afterwards, while every
     * other key listed here is set to its fixed default.
     */
    internal override fun createDefaults(clearFirst: Boolean) {
        val editor = SettingsEditor(persistentStore)

        // Declared var because the secondary-server switch below may replace it before it is
        // stored and before URLs are derived from it.
        var serverGroupId = getString(PassiveKeys.STR_SERVER_GROUP_ID)
        val deviceIdGuid = getString(PassiveKeys.STR_DEVICE_ID_GUID)
        val installReferrer = getString(PassiveKeys.STR_INSTALL_REFERRER)

        // switch the primary production server to the secondary one when the app config asks for it
        if (AppConfig.useSecondaryProductionServer() && serverGroupId == "www.primary.example") {
            serverGroupId = "www.secondary.example"
        }

        // The clear is queued after the three reads above, so their values are already held in
        // locals and are written back by the puts that follow.
        if (clearFirst) {
            editor.clear()
        }

        // A value that was missing is written back as an empty string.
        editor.put(PassiveKeys.STR_SERVER_GROUP_ID, serverGroupId ?: "")
        editor.put(PassiveKeys.STR_DEVICE_ID_GUID, deviceIdGuid ?: "")
        editor.put(PassiveKeys.STR_INSTALL_REFERRER, installReferrer ?: "")
        // Called after the group id put above. setDefaults puts the group id again as its first
        // pair: for a non-empty id both puts carry the same value, and for an empty id the
        // AppConfig default is the later put.
        setDefaults(editor, serverGroupId)

        // settingsRevision returns this value until a different revision is stored.
        editor.put(PassiveKeys.INT_PASSIVE_SETTINGS_REVISION, 0)

        // default monitors
        editor.put("enableMonitor_accessibility", true)
        editor.put("enableMonitor_appLight", true)
        editor.put("enableMonitor_app", true)
        editor.put("enableMonitor_calendar", true)
        editor.put("enableMonitor_calls", true)
        editor.put("enableMonitor_cpu", false)
        editor.put("enableMonitor_device", true)
        editor.put("enableMonitor_display", true)
        editor.put("enableMonitor_location", false)
        editor.put("enableMonitor_media", true)
        editor.put("enableMonitor_memory", true)
        editor.put("enableMonitor_network", true)
        editor.put("enableMonitor_power", true)
        editor.put("enableMonitor_video", true)
        editor.put("enableMonitor_vpn", true)
        editor.put("enableMonitor_webLight", true)
        editor.put("enableMonitor_web", true)
        editor.put("enableMonitor_keywordSearch", true)

        editor.put(PassiveKeys.BOOL_ANDROID_IGNORE_LOCATION_PERMISSION_FOR_NETWORK, false)

        editor.put(PassiveKeys.BOOL_DISABLE_RE_REGISTRATION, false)
        editor.put(PassiveKeys.BOOL_DISABLE_UPLOAD_BUTTON_AND_TEXT, false)
        editor.put(PassiveKeys.BOOL_ENABLE_BROWSER_LAUNCHER, false)
        editor.put(PassiveKeys.BOOL_HELP_ENABLED, true)
        editor.put(PassiveKeys.BOOL_ONBOARDING_REQUIRE_BACKGROUND_RUNNING, true)
        editor.put(PassiveKeys.BOOL_ONBOARDING_REQUIRE_BATTERY_OPTIMISATION, true)
        editor.put(PassiveKeys.BOOL_ONBOARDING_REQUIRE_AUTO_START, true)
        editor.put(PassiveKeys.BOOL_ONBOARDING_REQUIRE_LOCK_THE_APP, true)
        editor.put(PassiveKeys.BOOL_PRIVACY_MODE_ENABLED, false)
        editor.put(PassiveKeys.BOOL_PROMPT_FOR_USAGE_STATS_PERMISSION, true)
        editor.put(PassiveKeys.BOOL_PROMPT_FOR_USAGE_STATS_PERMISSION_NOTIFICATION, false)
        editor.put(PassiveKeys.BOOL_SHOW_APP_UPGRADE_AVAILABLE, false)
        editor.put(PassiveKeys.BOOL_SUPPORT_SCREEN_ENABLED, true)
        editor.put(PassiveKeys.BOOL_USE_FINE_ACCURACY_LOCATION, false)
        editor.put(PassiveKeys.BOOL_VPN_POWER_MANAGER_ENABLED, false)
        editor.put(PassiveKeys.INT_ACCESSIBILITY_MAX_EVENT_AGE, 2000)
        editor.put(PassiveKeys.INT_ACR3_MODE, 1)
        editor.put(PassiveKeys.INT_APP_MONITOR_POLL_INTERVAL, 10)
        editor.put(PassiveKeys.INT_APP_MONITOR_RUNNING_APP_POLL_INTERVAL, 10)
        editor.put(PassiveKeys.INT_APP_RUNNING_NOTIFICATION_PRIORITY, 3)
        editor.put(PassiveKeys.INT_BROWSER_LAUNCHER_INTERVAL, 604800)
        editor.put(PassiveKeys.INT_CPU_POLL_INTERVAL, 2)
        editor.put(PassiveKeys.INT_DGP_INTERVAL, 1800)
        editor.put(PassiveKeys.INT_DGP_UPLOAD_INTERVAL, 3600)
        editor.put(PassiveKeys.INT_DISPLAY_BRIGHTNESS_POLL_INTERVAL, 0)
        editor.put(PassiveKeys.INT_DISPLAY_BRIGHTNESS_VALUE_THRESHOLD, 1)
        editor.put(PassiveKeys.INT_HEARTBEAT_INTERVAL, 900)

        editor.put(PassiveKeys.INT_LOCATION_POLL_INTERVAL, 30)
        editor.put(PassiveKeys.INT_MIN_API_LEVEL_FOR_ACCESSIBILITY, 19)
        editor.put(PassiveKeys.INT_MIN_API_LEVEL_FOR_USAGE_STATS, 21)
        editor.put(PassiveKeys.INT_NETWORK_REQUIRED_SIGNAL_STRENGTH_CHANGE, 5)
        editor.put(PassiveKeys.INT_NETWORK_REQUIRED_TIME_SINCE_SIGNAL_STRENGTH_CHANGE, 300)
        editor.put(PassiveKeys.INT_PASSIVE_NETWORK_WIFI_INTERVAL, 0)
        editor.put(PassiveKeys.INT_PERSON_GOOGLE_ACCOUNTS_POLL_INTERVAL, 900)
        editor.put(PassiveKeys.INT_POWER_REQUIRED_BATTERY_LEVEL_CHANGE, 5)
        editor.put(PassiveKeys.INT_SETTINGS_INTERVAL, 3600)
        editor.put(PassiveKeys.INT_USAGE_STATS_MAXIMUM_STITCHING_INTERVAL, 1000)
        editor.put(PassiveKeys.INT_VPN_MAX_PERMISSION_REJECTED_COUNT, 3)

        editor.put(PassiveKeys.LONG_DGP_UPLOAD_FILE_SIZE_THRESHOLD, 51200L)
        editor.put(PassiveKeys.LONG_JITTER_THRESHOLD, 2000L)

        editor.put(PassiveKeys.LONG_LAST_BROWSER_LAUNCHER_NOTIFICATION_TIME, 0L)

        editor.put(PassiveKeys.STR_BROWSER_LAUNCHER_NOTIFICATION_TEXT, "")
        editor.put(PassiveKeys.STR_BROWSER_LAUNCHER_NOTIFICATION_TITLE, "")
        editor.put(PassiveKeys.STR_BROWSER_LAUNCHER_URL, "")
        editor.put(PassiveKeys.STR_DASHBOARD_URL_LABEL, "")
        // Fixed detect URLs, put regardless of which server group was chosen above.
        editor.put(PassiveKeys.STR_IPV4_DETECT_URL, "https://ipv4detect.production.example/")
        editor.put(PassiveKeys.STR_IPV6_DETECT_URL, "https://ipv6detect.production.example/")
        editor.put(PassiveKeys.STR_SUPPORT_EMAIL, "support@vendor.example")
        editor.put(PassiveKeys.STR_SUPPORT_PASSCODE, "<SUPPORT_PASSCODE>")
        editor.put(PassiveKeys.STR_USER_FAMILY_MEMBERS, "")
        // A single apply commits everything queued above, including the optional clear and the URL
        // pairs added by setDefaults.
        editor.apply()
    }

    /**
     * return an array of settings that are in the setting store, that
     * are prefixed / start-with the string provided */
    fun getDgpFilterSpec(filterPrefix: String): Array<String> {
        // Collects the suffixes of unlocked keys stored under "<filterPrefix>.". For example, with
        // filterPrefix "network" the key "network.wifi" yields "wifi", while "networkPoll" (no
        // dot) and a locked "network.cell" are left out. Results follow persistentStore.keys()
        // order, and an empty store gives an empty array.
        val names = ArrayList<String>()

        // keys are prefixed with "<filterPrefix>."
        val prefix = "$filterPrefix."

        for (key in persistentStore.keys()) {

            // Locked keys are skipped. The substring drops exactly prefix.length characters,
            // trailing dot included, so only the part after the dot is returned.
            if (key.startsWith(prefix) && !persistentStore.isLocked(key)) {
                names.add(key.substring(prefix.length))
            }
        }

        return names.toTypedArray()
    }

    /**
     * Reads the revision stored under INT_PASSIVE_SETTINGS_REVISION; createDefaults sets it to 0.
     */
    internal override val settingsRevision: Int
        get() = getInteger(PassiveKeys.INT_PASSIVE_SETTINGS_REVISION)

    /**
     * Reads the settings endpoint that getServerUrls fills. For an unknown server group id no pair
     * is produced for this key, so it keeps whatever value was stored before.
     */
    internal override val urlForSettingsRequest: String?
        get() = getString(PassiveKeys.STR_GET_SETTINGS_URL)

    /**
     * A device counts as registered once a non-empty client key is stored; both null and "" count
     * as unregistered.
     */
    fun isRegistered(): Boolean {
        return !getString(PassiveKeys.STR_PASSIVE_CLIENT_KEY).isNullOrEmpty()
    }

    /**
     * Calls each observer in list order on the calling thread, passing every one the same key set;
     * an empty set is still passed on.
     */
    internal override fun postSettingsChangedEvent(keysAffected: Set<String>) {
        for (observer in observers) {
            observer.onSettingsChanged(keysAffected)
        }
    }

    // ****************************************************************************
    // URL / domain goodness
    // ****************************************************************************

    fun updateUrls(serverGroupId: String) {
        // Unlike setDefaults, there is no fallback for an empty id. An empty or unknown id is
        // logged by getServerUrls, and only the group id pair is written. The editor is applied
        // straight away, so the id and its URLs are committed in one apply.
        val urls = getServerUrls(serverGroupId)
        val editor = SettingsEditor(persistentStore)
        for (serverUrlDetails in urls) {
            editor.set(serverUrlDetails.first, serverUrlDetails.second)
            RMLog.logV("set " + serverUrlDetails.first + " = " + serverUrlDetails.second)
        }
        editor.apply()
    }

    /* URL strings, based off the serverDomainUrl */
    private fun getServerUrls(serverGroupId: String): List<Pair<String, String>> {
        // The group id pair always comes first. A known id adds six URL pairs after it, seven in
        // total, and an unknown id adds none.
        val ret = ArrayList<Pair<String, String>>(5)
        ret.add(Pair(PassiveKeys.STR_SERVER_GROUP_ID, serverGroupId))
        // Matching uses exact string equality, so any difference in case or a trailing slash falls
        // through to the else branch.
        when (serverGroupId) {
            "www.primary.example" -> {
                ret.add(Pair(PassiveKeys.STR_TIME_SYNC_URL, "https://time.production.example"))
                ret.add(Pair(PassiveKeys.STR_REGISTRATION_URL, "https://api.vendor.example/v1/registration"))
                ret.add(Pair(PassiveKeys.STR_GET_SETTINGS_URL, "https://api.vendor.example/v1/settings"))
                ret.add(Pair(PassiveKeys.STR_DGP_UPLOAD_URL, "https://upload.primary.example/v1/dgp"))
                ret.add(Pair(PassiveKeys.STR_IN_APP_MESSAGING_SUBSCRIBE_URL, "https://api.production.example/v1/pubnub-gateway/subscribe"))
                ret.add(Pair(PassiveKeys.STR_IN_APP_MESSAGING_STATUS_URL, "https://api.production.example/v1/inapp-messaging/statuses"))
            }
            "dev.primary.example" -> {
                ret.add(Pair(PassiveKeys.STR_TIME_SYNC_URL, "https://time.staging.example"))
                ret.add(Pair(PassiveKeys.STR_REGISTRATION_URL, "https://api-dev.staging.example/v1/registration"))
                ret.add(Pair(PassiveKeys.STR_GET_SETTINGS_URL, "https://api-dev.staging.example/v1/settings"))
                ret.add(Pair(PassiveKeys.STR_DGP_UPLOAD_URL, "https://api.staging.example/v1/dgp"))
                ret.add(Pair(PassiveKeys.STR_IN_APP_MESSAGING_SUBSCRIBE_URL, "https://secondary-api-dev.staging.example/v1/pubnub-gateway/subscribe"))
                ret.add(Pair(PassiveKeys.STR_IN_APP_MESSAGING_STATUS_URL, "https://secondary-api-dev.staging.example/v1/inapp-messaging/statuses"))
            }
            "dev.secondary.example" -> {
                // Matches the "dev.primary.example" branch in every endpoint except registration.
                ret.add(Pair(PassiveKeys.STR_TIME_SYNC_URL, "https://time.staging.example"))
                ret.add(Pair(PassiveKeys.STR_REGISTRATION_URL, "https://dev.primary.example/RegisterClient.ashx"))
                ret.add(Pair(PassiveKeys.STR_GET_SETTINGS_URL, "https://api-dev.staging.example/v1/settings"))
                ret.add(Pair(PassiveKeys.STR_DGP_UPLOAD_URL, "https://api.staging.example/v1/dgp"))
                ret.add(Pair(PassiveKeys.STR_IN_APP_MESSAGING_SUBSCRIBE_URL, "https://secondary-api-dev.staging.example/v1/pubnub-gateway/subscribe"))
                ret.add(Pair(PassiveKeys.STR_IN_APP_MESSAGING_STATUS_URL, "https://secondary-api-dev.staging.example/v1/inapp-messaging/statuses"))
            }
            "ru.primary.example" -> {
                ret.add(Pair(PassiveKeys.STR_TIME_SYNC_URL, "https://ru.primary.example/Time/Get"))
                ret.add(Pair(PassiveKeys.STR_REGISTRATION_URL, "https://ru.primary.example/RegisterClient.ashx"))
                ret.add(Pair(PassiveKeys.STR_GET_SETTINGS_URL, "https://ru.primary.example/GetSettings.ashx"))
                ret.add(Pair(PassiveKeys.STR_DGP_UPLOAD_URL, "https://ru.primary.example/DgpHandler.ashx"))
                // This group has no in-app messaging endpoints, so both keys are set to empty
                // strings instead of keeping a previous server's values.
                ret.add(Pair(PassiveKeys.STR_IN_APP_MESSAGING_SUBSCRIBE_URL, ""))
                ret.add(Pair(PassiveKeys.STR_IN_APP_MESSAGING_STATUS_URL, ""))
            }
            "www.secondary.example" -> {
                // Matches the primary production branch in five of its six URLs; only the
                // registration URL differs. The createDefaults switch to this group therefore
                // changes only where registration requests go.
                ret.add(Pair(PassiveKeys.STR_TIME_SYNC_URL, "https://time.production.example"))
                ret.add(Pair(PassiveKeys.STR_REGISTRATION_URL, "https://www.primary.example/RegisterClient.ashx"))
                ret.add(Pair(PassiveKeys.STR_GET_SETTINGS_URL, "https://api.vendor.example/v1/settings"))
                ret.add(Pair(PassiveKeys.STR_DGP_UPLOAD_URL, "https://upload.primary.example/v1/dgp"))
                ret.add(Pair(PassiveKeys.STR_IN_APP_MESSAGING_SUBSCRIBE_URL, "https://api.production.example/v1/pubnub-gateway/subscribe"))
                ret.add(Pair(PassiveKeys.STR_IN_APP_MESSAGING_STATUS_URL, "https://api.production.example/v1/inapp-messaging/statuses"))
            }
            "www.regional.example" -> {
                ret.add(Pair(PassiveKeys.STR_TIME_SYNC_URL, "https://time.production.example"))
                ret.add(Pair(PassiveKeys.STR_REGISTRATION_URL, "https://www.regional.example/RegisterClient.ashx"))
                ret.add(Pair(PassiveKeys.STR_GET_SETTINGS_URL, "https://api.regional.example/v1/settings"))
                ret.add(Pair(PassiveKeys.STR_DGP_UPLOAD_URL, "https://upload.primary.example/v1/dgp"))
                ret.add(Pair(PassiveKeys.STR_IN_APP_MESSAGING_SUBSCRIBE_URL, "https://api.production.example/v1/pubnub-gateway/subscribe"))
                ret.add(Pair(PassiveKeys.STR_IN_APP_MESSAGING_STATUS_URL, "https://api.production.example/v1/inapp-messaging/statuses"))
            }
            else -> RMLog.logE("PassiveSettings.getServerUrls - unknown server id: $serverGroupId")
        }
        return ret
    }
}
