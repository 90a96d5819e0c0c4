/*
 * Checks the history screen's week list against the database and the clock. The first test stores
 * one workout on Wednesday and checks each day's name, number, colour and icon. The second test
 * checks that a day tap opens history and that only the adapter built with true finishes its host.
 */
package com.obbetix.home.gym.history

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obbetix.home.gym.report.WeekAdapter
import com.treniraj.se.infostud.R
import data.fitness.app.storage.database.DatabaseHelper
import kotlinx.android.synthetic.main.activity_history.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.DayOfWeek
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {

    private val today = LocalDate.now()
    /**
     * with(MONDAY) stays in the ISO week, so a Sunday run still uses the Monday before it.
     */
    private val monday = today.with(DayOfWeek.MONDAY)

    private fun start() = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()

    /**
     * Needs the row to be laid out already; the !! fails for a position that has no view holder.
     */
    private fun HistoryActivity.day(position: Int) = rcyHistoryWeek.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun showsCurrentWeekMondayFirstWithWorkoutIcons() {
        val workoutDay = monday.plusDays(2)
        DatabaseHelper(RuntimeEnvironment.getApplication()).writableDatabase.use {
            // LocalDate.toString gives the "yyyy-MM-dd" form that isWorkoutDay matches.
            it.execSQL("INSERT INTO workout_history (date) VALUES (?)", arrayOf(workoutDay.toString()))
        }
        val activity = start()
        assertEquals(7, activity.rcyHistoryWeek.adapter!!.itemCount)
        val orange = ContextCompat.getColor(activity, R.color.color_orange)
        for (i in 0 until 7) {
            val date = monday.plusDays(i.toLong())
            val row = activity.day(i)
            assertEquals(listOf("Pon", "Uto", "Sre", "Čet", "Pet", "Sub", "Ned")[i], row.findViewById<TextView>(R.id.txtDayName).text)
            val number = row.findViewById<TextView>(R.id.txtDayDate)
            assertEquals("%02d".format(date.dayOfMonth), number.text)
            // Only today's number should be orange.
            assertEquals(date == today, number.currentTextColor == orange)
            // The workout day is checked first, so it shows done even when it is after today. For
            // example, run on a Friday: Monday, Tuesday, Thursday and Friday are filled, Wednesday
            // is done, and the weekend is plain.
            val icon = when {
                date == workoutDay -> R.drawable.ic_cal_round_done
                date <= today -> R.drawable.ic_cal_round_fill
                else -> R.drawable.ic_cal_round
            }
            // The date is the failure message, so a failure names the day.
            assertEquals("$date", icon, shadowOf(row.findViewById<ImageView>(R.id.imgIsWorkoutDay).drawable).createdFromResId)
        }
    }

    @Test
    fun tappingDayOpensHistoryAndFinishesHostOnlyOnPick() {
        val activity = start()
        // The tap is on Thursday, row 3.
        activity.day(3).performClick()
        assertEquals(HistoryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        val host = start()
        // This view holder is created but not bound, and its click is tested with the flag false.
        val adapter = WeekAdapter(host, false)
        adapter.onCreateViewHolder(host.rcyHistoryWeek, 0).itemView.performClick()
        assertEquals(HistoryActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        assertFalse(host.isFinishing)
    }
}
