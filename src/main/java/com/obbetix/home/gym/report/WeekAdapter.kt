/*
 * Lays out the days of the current week as a row of equal-width cells, each showing the day of
 * month, the weekday name and an icon for its workout state. The week's date strings come from
 * DateUtils once at construction, and each bind converts them through DateUtils for display and
 * for the DatabaseHelper lookup. Tapping a cell opens HistoryActivity.
 */
package com.obbetix.home.gym.report

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import data.fitness.app.storage.database.DatabaseHelper
import com.treniraj.se.infostud.R
import com.obbetix.home.gym.history.HistoryActivity
import com.obbetix.home.gym.utils.DateUtils
import java.util.Calendar

/**
 * With finishOnPick true the host is finished after opening history, so mContext must then be an
 * AppCompatActivity.
 */
class WeekAdapter(val mContext: Context, val finishOnPick: Boolean = false): RecyclerView.Adapter<WeekAdapter.WeekDayViewHolder>() {

    /**
     * Fixed for the adapter's lifetime, so if the week rolls over while the adapter exists it
     * keeps showing the old dates.
     */
    private val arrCurrentWeek:ArrayList<String> = DateUtils.getCurrentWeek(mContext)
    /**
     * One helper is reused for the isWorkoutDay query of every bind.
     */
    private val database = DatabaseHelper(mContext)

    inner class WeekDayViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener
    {
        val dayNameText:TextView
        val dayDateText:TextView
        val workoutIcon:ImageView

        init {
            dayNameText = itemView.findViewById(R.id.txtDayName)
            dayDateText = itemView.findViewById(R.id.txtDayDate)
            workoutIcon = itemView.findViewById(R.id.imgIsWorkoutDay)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // No date is put in the intent, so every cell opens the same history screen.
            val intent = Intent(mContext, HistoryActivity::class.java)
            mContext.startActivity(intent)

            if(finishOnPick)
                (mContext as AppCompatActivity).finish()
        }

    }

    override fun onBindViewHolder(holder: WeekDayViewHolder, pos: Int) {
            holder.dayDateText.text = DateUtils.toDayOfMonth(arrCurrentWeek[pos])

            val date = DateUtils.parseDate(arrCurrentWeek[pos])
            val calDay = Calendar.getInstance()
            calDay.time = date
            // Calendar numbers DAY_OF_WEEK from SUNDAY (1) to SATURDAY (7); that value is what
            // dayName receives.
            val day = calDay[Calendar.DAY_OF_WEEK]
            holder.dayNameText.text = DateUtils.dayName(day)

            val cal = Calendar.getInstance()
            val today = DateUtils.formatDate(cal.timeInMillis, "dd")

            // Only the two-digit day of month is compared, not the month or year.
            if(today == DateUtils.toDayOfMonth(arrCurrentWeek[pos]))
                holder.dayDateText.setTextColor(ContextCompat.getColor(mContext, R.color.color_orange))

            // A logged workout wins; otherwise a date whose parsed time is already behind the
            // current moment gets the filled icon and a later one the outline icon.
            if(database.isWorkoutDay(DateUtils.toDatabaseDate(arrCurrentWeek[pos]))) {
                holder.workoutIcon.setImageResource(R.drawable.ic_cal_round_done)
            }
            else {
                if(Calendar.getInstance().time.after(date))
                    holder.workoutIcon.setImageResource(R.drawable.ic_cal_round_fill)
                else
                    holder.workoutIcon.setImageResource(R.drawable.ic_cal_round)

            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): WeekDayViewHolder {
        val convertView = LayoutInflater.from(mContext).inflate(R.layout.row_week_day, parent, false)
        // Integer division splits the parent's measured width into seven cells, e.g. 1080 px gives
        // 154 px each with 2 px left over.
        convertView.layoutParams.width = parent.measuredWidth/7
        return WeekDayViewHolder(convertView)
    }

    override fun getItemCount(): Int { return arrCurrentWeek.size; }
}
