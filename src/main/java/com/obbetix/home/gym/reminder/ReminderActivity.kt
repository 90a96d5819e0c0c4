/*
 * Lists the stored reminders and adds or edits them through dialogs. Adding goes from the add icon
 * to the time picker, keeps the time in newTime, then opens the repeat dialog, which saves the
 * reminder. The list adapter calls the same two ReminderInterface methods with isEdit true to
 * change one field of an existing reminder. Every save reloads the list from DatabaseHelper.
 */
package com.obbetix.home.gym.reminder

import android.app.TimePickerDialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.treniraj.se.infostud.R
import data.fitness.app.storage.database.DatabaseHelper
import kotlinx.android.synthetic.main.activity_reminder.*
import java.util.Calendar
import java.util.Locale

class ReminderActivity : AppCompatActivity(), ReminderInterface {

    /**
     * The list order matches day codes: code n is name n-1, from Monday to Sunday.
     */
    private val dayNames = arrayOf("Ponedeljak", "Utorak", "Sreda", "Četvrtak", "Petak", "Subota", "Nedelja")
    /**
     * This is the same list object the adapter holds, so loadReminders refills it in place rather
     * than replacing it.
     */
    private val arrReminder = ArrayList<Reminder>()
    // The time picked for a new reminder; it is saved with the days chosen next.
    private var newTime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reminder)
        rcyReminderList.layoutManager = LinearLayoutManager(this)
        rcyReminderList.adapter = ReminderAdapter(this, arrReminder)
        // Id 0 and an empty day list mark a new reminder, so no day starts checked.
        imgAddReminder.setOnClickListener { showTimePicker(0, false, ArrayList()) }
        loadReminders()
    }

    private fun loadReminders() {
        arrReminder.clear()
        arrReminder.addAll(DatabaseHelper(this).getReminders())
        // The adapter is set in onCreate before the first load, so it is never null here.
        rcyReminderList.adapter!!.notifyDataSetChanged()
    }

    override fun showTimePicker(id: Int, isEdit: Boolean, days: ArrayList<String>) {
        val now = Calendar.getInstance()
        // The picker opens at the current time in 24-hour mode. For example, 7 and 5 become
        // "07:05".
        TimePickerDialog(this, { _, hour, minute ->
            val time = String.format(Locale.US, "%02d:%02d", hour, minute)
            // An edit saves only the time. A new reminder moves on to choose its days and is not
            // saved until OK is pressed there.
            if (isEdit) {
                DatabaseHelper(this).setReminderTime(id, time)
                loadReminders()
            } else {
                newTime = time
                showRepeatDialog(id, false, days)
            }
        }, now[Calendar.HOUR_OF_DAY], now[Calendar.MINUTE], true).show()
    }

    override fun showRepeatDialog(id: Int, isEdit: Boolean, days: ArrayList<String>) {
        // Day code "1" (Monday) to "7" (Sunday) is item 0 to 6.
        val checked = BooleanArray(7) { days.contains((it + 1).toString()) }
        AlertDialog.Builder(this)
            .setTitle("Ponavljanje")
            .setMultiChoiceItems(dayNames, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton("OK") { _, _ ->
                val chosen = (1..7).filter { checked[it - 1] }.joinToString(",")
                val database = DatabaseHelper(this)
                // For example, Monday and Wednesday checked give "1,3". With nothing checked, ""
                // is saved. Cancel saves nothing, so a new reminder whose time was picked is
                // dropped.
                if (isEdit) database.setReminderDays(id, chosen) else database.addReminder(newTime, chosen)
                loadReminders()
            }
            .setNegativeButton("ODUSTANI", null)
            .show()
    }
}
