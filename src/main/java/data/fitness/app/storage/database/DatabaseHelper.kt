/*
 * Stores reminders and workout dates in SQLite. Every method opens the database and closes it with
 * use before returning, so no connection is held between calls. Reminder fields stay text, as
 * Reminder expects.
 */
package data.fitness.app.storage.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.obbetix.home.gym.reminder.Reminder

/**
 * The app's database: its reminders and its workout history (one row a workout, date "yyyy-MM-dd").
 */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "gym.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // Days and the active flag are stored as text, for example "1,3" and "true".
        db.execSQL("CREATE TABLE reminder (id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT NOT NULL, days TEXT NOT NULL, active TEXT NOT NULL)")
        db.execSQL("CREATE TABLE workout_history (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT NOT NULL)")
    }

    /**
     * The schema is version 1, and nothing is migrated on upgrade.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun getReminders(): ArrayList<Reminder> {
        val reminders = ArrayList<Reminder>()
        readableDatabase.use { db ->
            db.rawQuery("SELECT id, time, days, active FROM reminder ORDER BY id", null).use {
                // Ordering by id lists reminders in the order they were added.
                while (it.moveToNext()) reminders.add(Reminder(it.getInt(0), it.getString(1), it.getString(2), it.getString(3)))
            }
        }
        return reminders
    }

    /** A new reminder is on. */
    fun addReminder(time: String, days: String) {
        val values = ContentValues()
        values.put("time", time)
        values.put("days", days)
        values.put("active", "true")
        writableDatabase.use { it.insert("reminder", null, values) }
    }

    fun setReminderTime(id: Int, time: String) = update(id, "time", time)

    fun setReminderDays(id: Int, days: String) = update(id, "days", days)

    fun setReminderActive(id: Int, active: String) = update(id, "active", active)

    private fun update(id: Int, column: String, value: String) {
        val values = ContentValues()
        values.put(column, value)
        // Changes the one column of the row with that id; an unknown id changes nothing.
        writableDatabase.use { it.update("reminder", values, "id = ?", arrayOf(id.toString())) }
    }

    fun delete(id: Int) {
        writableDatabase.use { it.delete("reminder", "id = ?", arrayOf(id.toString())) }
    }

    /**
     * This is an exact text match, so the date must be in "yyyy-MM-dd" form; a "dd.MM.yyyy" date
     * finds nothing. DateUtils.toDatabaseDate converts between the two.
     */
    fun isWorkoutDay(date: String): Boolean = readableDatabase.use { db ->
        db.rawQuery("SELECT 1 FROM workout_history WHERE date = ? LIMIT 1", arrayOf(date)).use { it.moveToFirst() }
    }
}
