/*
 * Reads and writes the timer seconds and the screen and voice flags through PrefUtils' shared
 * preferences file.
 */
package com.obbetix.home.gym.utils

import android.content.Context

/**
 * The user's workout settings, kept in the app's shared preferences.
 */
object Preferences {

    /**
     * Defaults are 10 seconds to count down and 30 to rest. Nothing here limits the range;
     * SettingsDialogs offers 5 to 60 and 5 to 180.
     */
    fun getCountDownTime(context: Context): Int = PrefUtils.prefs(context).getInt("CountDownTime", 10)

    fun setCountDownTime(context: Context, seconds: Int) {
        PrefUtils.prefs(context).edit().putInt("CountDownTime", seconds).apply()
    }

    fun getRestTime(context: Context): Int = PrefUtils.prefs(context).getInt("RestTime", 30)

    fun setRestTime(context: Context, seconds: Int) {
        PrefUtils.prefs(context).edit().putInt("RestTime", seconds).apply()
    }

    fun isKeepScreenOn(context: Context): Boolean = PrefUtils.getBoolean(context, "KeepScreenOn", false)

    fun setKeepScreenOn(context: Context, keepOn: Boolean) {
        PrefUtils.putBoolean(context, "KeepScreenOn", keepOn)
    }

    /**
     * AppControl.speak stays silent while this is true.
     */
    fun isVoiceMuted(context: Context): Boolean = PrefUtils.getBoolean(context, "VoiceMuted", false)

    fun setVoiceMuted(context: Context, muted: Boolean) {
        PrefUtils.putBoolean(context, "VoiceMuted", muted)
    }
}
