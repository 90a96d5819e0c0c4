/*
 * Drives the reminder screen the way a user reaches it from settings and checks each action
 * against the database and the list rows. Dialogs are found with ShadowDialog, and the main looper
 * is idled after each click so that the posted callbacks and dialogs have run. Day toggles use
 * list positions 0 for Monday to 6 for Sunday, while the stored codes run from 1 to 7.
 */
package com.obbetix.home.gym.reminder

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.vending.billing.StandInBillingService
import com.obbetix.home.gym.bindStore
import com.obbetix.home.gym.settings.SettingActivity
import com.treniraj.se.infostud.R
import data.fitness.app.storage.database.DatabaseHelper
import kotlinx.android.synthetic.main.activity_reminder.*
import kotlinx.android.synthetic.main.activity_setting.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReminderActivityTest {

    private val database = DatabaseHelper(RuntimeEnvironment.getApplication())

    /** Opens the reminders as the settings row does. */
    private fun open(): ReminderActivity {
        // A fresh billing service is bound for the store's component before the settings screen is
        // set up.
        bindStore(StandInBillingService())
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.rlReminder.performClick()
        // The reminders screen is built from the intent that the settings row started, so the test
        // also checks that the row opens this screen.
        return Robolectric.buildActivity(ReminderActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
    }

    /**
     * Runs the tasks queued on the main looper, including dialog callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun ReminderActivity.row(position: Int) = rcyReminderList.findViewHolderForAdapterPosition(position)!!.itemView

    private fun ReminderActivity.rowText(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()

    private fun pickTime(hour: Int, minute: Int) {
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Toggles the given days (0 Monday to 6 Sunday) in the repeat dialog and presses OK. */
    private fun toggleDays(vararg days: Int) {
        // Idles first so that the repeat dialog shown from the time callback, and its list rows,
        // exist before getChildAt reads them.
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Each click flips a day's check. For a day that is already checked, it clears the day.
        for (day in days) dialog.listView.performItemClick(dialog.listView.getChildAt(day), day, day.toLong())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun clickButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        idle()
    }

    @Test
    fun addedRemindersAreSavedAndListed() {
        val activity = open()
        activity.imgAddReminder.performClick()
        pickTime(7, 5)
        // Positions 0 and 2 are Monday and Wednesday, stored as "1,3" and shown as "pon, sre".
        toggleDays(0, 2)
        activity.imgAddReminder.performClick()
        pickTime(18, 30)
        toggleDays(3, 6)
        assertEquals(listOf("07:05" to "1,3", "18:30" to "4,7"), database.getReminders().map { it.time to it.days })
        assertEquals("07:05", activity.rowText(0, R.id.txtTime))
        assertEquals("pon, sre", activity.rowText(0, R.id.txtRepeat))
        assertEquals("čet, ned", activity.rowText(1, R.id.txtRepeat))
        // A new reminder is stored as active "true", so its switch starts on.
        assertEquals(true, activity.row(1).findViewById<Switch>(R.id.swtReminderOnOff).isChecked)
    }

    @Test
    fun dayCodeOutsideWeekShowsNoName() {
        // Code 9 has no name and is left out, while 2 shows as "uto". A row whose only code is 0
        // shows empty text.
        database.addReminder("06:00", "9,2")
        database.addReminder("06:30", "0")
        val activity = open()
        assertEquals("uto", activity.rowText(0, R.id.txtRepeat))
        assertEquals("", activity.rowText(1, R.id.txtRepeat))
    }

    @Test
    fun rowEditsTimeAndDays() {
        database.addReminder("06:00", "1")
        val activity = open()
        activity.row(0).findViewById<TextView>(R.id.txtTime).performClick()
        pickTime(9, 45)
        activity.row(0).findViewById<TextView>(R.id.txtRepeat).performClick()
        // Starting from "1", toggling positions 0 and 4 clears Monday and adds Friday, giving "5".
        toggleDays(0, 4)
        activity.row(0).findViewById<TextView>(R.id.txtRepeatTitle).performClick()
        // Tapping the repeat title also opens the dialog, with Friday already checked. Adding
        // Saturday gives "5,6", shown as "pet, sub".
        toggleDays(5)
        assertEquals("09:45" to "5,6", database.getReminders().single().let { it.time to it.days })
        assertEquals("09:45", activity.rowText(0, R.id.txtTime))
        assertEquals("pet, sub", activity.rowText(0, R.id.txtRepeat))
    }

    @Test
    fun switchStoresActiveFlag() {
        database.addReminder("06:00", "1")
        val switch = open().row(0).findViewById<Switch>(R.id.swtReminderOnOff)
        // Each click flips the switch and stores the text "false" or "true".
        switch.performClick()
        assertEquals("false", database.getReminders().single().active)
        switch.performClick()
        assertEquals("true", database.getReminders().single().active)
    }

    @Test
    fun deleteAsksFirst() {
        database.addReminder("06:00", "1")
        database.addReminder("07:00", "2")
        val activity = open()
        activity.row(0).findViewById<android.view.View>(R.id.imgDelete).performClick()
        // Cancelling the confirmation keeps both reminders.
        clickButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(2, database.getReminders().size)
        activity.row(0).findViewById<android.view.View>(R.id.imgDelete).performClick()
        // Confirming deletes the first row; the adapter and the row text must follow.
        clickButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("07:00"), database.getReminders().map { it.time })
        assertEquals(1, activity.rcyReminderList.adapter!!.itemCount)
        assertEquals("07:00", activity.rowText(0, R.id.txtTime))
    }
}
