/*
 * Reads and writes booleans in the app's "<package>_preferences" file, the same file that
 * Preferences uses for its ints. apply saves in the background.
 */
package com.obbetix.home.gym.utils

import android.content.Context
import android.content.SharedPreferences

object PrefUtils {

    fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean =
        prefs(context).getBoolean(key, defValue)

    fun putBoolean(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }
}
