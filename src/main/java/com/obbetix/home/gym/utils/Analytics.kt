// Stand-in: no analytics service runs here, so each event is written to the Android log.
package com.obbetix.home.gym.utils

import android.util.Log

object Analytics {

    fun logEvent(category: String, action: String, label: String) {
        Log.i("Analytics", "$category / $action / $label")
    }
}
