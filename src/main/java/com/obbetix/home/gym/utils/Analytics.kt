package com.obbetix.home.gym.utils

import android.util.Log

/**
 * No analytics service runs here: each event is written to the Android log instead.
 */
object Analytics {

    fun logEvent(category: String, action: String, label: String) {
        Log.i("Analytics", "$category / $action / $label")
    }
}
