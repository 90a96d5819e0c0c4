package com.obbetix.home.gym.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.treniraj.se.infostud.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {

    /** The form of the week's dates. */
    private const val WEEK_DATE = "dd.MM.yyyy"

    /** The form in which the workout history stores its dates. */
    private const val DATABASE_DATE = "yyyy-MM-dd"

    private val dayNames = arrayOf("Ned", "Pon", "Uto", "Sre", "Čet", "Pet", "Sub")

    /**
     * The seven dates of the current week, Monday first, as WEEK_DATE strings.
     */
    fun getCurrentWeek(context: Context): ArrayList<String> {
        val cal = Calendar.getInstance()
        // Calendar's Monday (2) is 0 days into the week, its Sunday (1) six.
        cal.add(Calendar.DAY_OF_MONTH, -((cal[Calendar.DAY_OF_WEEK] + 5) % 7))
        val week = ArrayList<String>()
        for (i in 0 until 7) {
            week.add(formatDate(cal.timeInMillis, WEEK_DATE))
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }
        return week
    }

    fun parseDate(date: String): Date = SimpleDateFormat(WEEK_DATE, Locale.US).parse(date)!!

    fun formatDate(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.US).format(Date(millis))

    fun toDayOfMonth(date: String): String = formatDate(parseDate(date).time, "dd")

    fun toDatabaseDate(date: String): String = formatDate(parseDate(date).time, DATABASE_DATE)

    /** Short Serbian day name of a Calendar DAY_OF_WEEK, 1 (Sunday) to 7 (Saturday). */
    fun dayName(calendarDayOfWeek: Int): String = dayNames[calendarDayOfWeek - 1]

    fun downloadTtsEngine(activity: Activity) {
        openUrl(activity, "market://details?id=com.google.android.tts")
    }

    fun rateApp(activity: Activity) {
        openUrl(activity, "market://details?id=" + activity.packageName)
    }

    fun openUrl(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun shareText(activity: Activity, subject: String, body: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        activity.startActivity(Intent.createChooser(intent, "Podeli"))
    }

    fun sendFeedback(activity: Activity) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
        activity.startActivity(intent)
    }
}
