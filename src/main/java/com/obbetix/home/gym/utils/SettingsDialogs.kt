/*
 * Shows the settings dialogs that edit Preferences directly. showPicker saves the seconds when OK
 * is pressed; showSoundOption saves each toggle at once.
 */
package com.obbetix.home.gym.utils

import android.app.Activity
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

object SettingsDialogs {

    /**
     * type "DL_COUNT_DOWN_TIME" edits the count-down time, "DL_REST_SET" the rest time. OK saves the
     * picked seconds and shows them in textView as "N sek".
     */
    fun showPicker(activity: Activity, type: String, textView: TextView) {
        // Any type other than "DL_COUNT_DOWN_TIME", not only "DL_REST_SET", edits the rest time.
        val countDown = type == "DL_COUNT_DOWN_TIME"
        val picker = NumberPicker(activity)
        picker.minValue = 5
        // Both pickers start at 5. The count-down maximum is 60 and the rest maximum is 180.
        picker.maxValue = if (countDown) 60 else 180
        picker.value = if (countDown) Preferences.getCountDownTime(activity) else Preferences.getRestTime(activity)
        AlertDialog.Builder(activity)
            .setTitle(if (countDown) "Vreme odbrojavanja (sek)" else "Vreme odmora (sek)")
            .setView(picker)
            .setPositiveButton("OK") { _, _ ->
                if (countDown) Preferences.setCountDownTime(activity, picker.value)
                else Preferences.setRestTime(activity, picker.value)
                // The label changes only on OK; cancel leaves both the stored value and the text
                // as they were.
                textView.text = "${picker.value} sek"
            }
            .setNegativeButton("ODUSTANI", null)
            .show()
    }

    fun showSoundOption(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle("Opcije zvuka")
            .setMultiChoiceItems(arrayOf("Isključi glas"), booleanArrayOf(Preferences.isVoiceMuted(activity))) { _, _, muted ->
                Preferences.setVoiceMuted(activity, muted)
            }
            .setPositiveButton("OK", null)
            .show()
    }
}
