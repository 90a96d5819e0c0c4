/*
 * Shows each reminder as a row with its time, repeat days and an on/off switch. Click handlers are
 * set once per view holder and read the reminder through adapterPosition at tap time, so they
 * follow the row as it is recycled. Deleting and toggling write straight to DatabaseHelper, while
 * editing the time or days is handed to the hosting context through listener.
 */
package com.obbetix.home.gym.reminder

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import data.fitness.app.storage.database.DatabaseHelper
import com.treniraj.se.infostud.R
import java.util.Locale

class ReminderAdapter(val context: Context, val arrReminder: ArrayList<Reminder>): RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder>() {

    /**
     * The cast runs at construction, so a context that does not implement ReminderInterface throws
     * ClassCastException before any row is shown.
     */
    val listener = context as ReminderInterface

    inner class ReminderViewHolder(private val view: View): RecyclerView.ViewHolder(view) {
        private val deleteButton = view.findViewById<ImageView>(R.id.imgDelete)
        val txtTime = view.findViewById<TextView>(R.id.txtTime)
        val txtRepeat = view.findViewById<TextView>(R.id.txtRepeat)
        private val repeatTitleText = view.findViewById<TextView>(R.id.txtRepeatTitle)
        val swtReminderOnOff = view.findViewById<Switch>(R.id.swtReminderOnOff)

        init {
            deleteButton.setOnClickListener {
                showConfirmDialog(
                    context,
                    "Obaveštenje",
                    "Potvrdi brisanje podsetnika",
                    adapterPosition
                )
            }
            repeatTitleText.setOnClickListener {
                try {
                    // days is a comma-separated string of day codes, e.g. "1,3,5", split and copied
                    // into the ArrayList that the dialog takes (for a single day, split gives a list
                    // that is no ArrayList, so it is not cast). Any exception is swallowed, e.g.
                    // indexing with NO_POSITION (-1) while the row is being laid out, so the tap
                    // does nothing.
                    listener.showRepeatDialog(arrReminder[adapterPosition].id, true, ArrayList(arrReminder[adapterPosition].days.split(",")))
                }
                catch(e: Exception) {}
            }
            txtRepeat.setOnClickListener {
                try {
                    listener.showRepeatDialog(arrReminder[adapterPosition].id, true, ArrayList(arrReminder[adapterPosition].days.split(",")))
                }
                catch(e: Exception) {}
            }
            txtTime.setOnClickListener {
                try {
                    listener.showTimePicker(arrReminder[adapterPosition].id, true, ArrayList(arrReminder[adapterPosition].days.split(",")))
                }
                catch(e: Exception) {}
            }
            // Stores the state as the text "true" or "false", the same strings onBindViewHolder
            // compares against when it sets isChecked.
            swtReminderOnOff.setOnCheckedChangeListener { _, isChecked ->
                DatabaseHelper(context).setReminderActive(
                    arrReminder[adapterPosition].id,
                    if(isChecked) "true" else "false"
                )
            }
        }
    }

    /**
     * Only opens the dialog and returns false straight away; the deletion happens later in the
     * positive button's handler, using the position captured when the delete icon was tapped.
     */
    private fun showConfirmDialog(context: Context, title: String?, message: String?, position: Int): Boolean {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(true)
        builder.setPositiveButton("POTVRDI", DialogInterface.OnClickListener {
                di, _ ->
            DatabaseHelper(this.context).delete(arrReminder[position].id)
            arrReminder.removeAt(position)
            // Rebinds every row, because removal shifts the positions of all reminders after the
            // deleted one.
            notifyDataSetChanged()
            di.cancel()
        })
        builder.setNegativeButton("ODUSTANI", DeleteCancelListener)

        builder.create().show()
        return false
    }

    override fun onBindViewHolder(vHolder: ReminderViewHolder, i: Int) {
        vHolder.txtTime.text = arrReminder[i].time
        vHolder.txtTime.tag = arrReminder[i]
        val days = arrReminder[i].days.split(",").toMutableList()
        vHolder.swtReminderOnOff.isChecked = arrReminder[i].active == "true"
        // Cleared first so a recycled view does not keep the day list of the reminder it showed
        // before.
        vHolder.txtRepeat.text = ""
        // Builds a comma-joined lowercase list, e.g. days "1,3,5" gives "pon, sre, pet". A code
        // with no label adds an empty entry; at the start it leaves the text empty, so the next
        // label is written without a leading separator.
        for (j in 0 until days.size) {
            if (vHolder.txtRepeat.text.toString().isEmpty()) {
                vHolder.txtRepeat.text =
                    (toDayAbbreviation(days[j])).lowercase(Locale.getDefault())
            } else{
                vHolder.txtRepeat.append(
                    ", " + toDayAbbreviation(days[j]).lowercase(
                        Locale.getDefault()
                    )
                )

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ReminderViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_reminder, parent, false)
        return ReminderViewHolder(view)
    }

    /**
     * Maps the codes "1" to "7" to three-letter day labels; any other string, including the single
     * empty entry that splitting a blank days field yields, gives "".
     */
    private fun toDayAbbreviation(number: String): String {
        return when(number) {
            "1" -> "PON"
            "2" -> "UTO"
            "3" -> "SRE"
            "4" -> "ČET"
            "5" -> "PET"
            "6" -> "SUB"
            "7" -> "NED"
            else -> ""
        }
    }

    override fun getItemCount(): Int { return arrReminder.size; }

    /**
     * Stateless, so one shared instance serves every dialog; it only dismisses the dialog and
     * leaves the list untouched.
     */
    private object DeleteCancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.cancel()
        }
    }

}
