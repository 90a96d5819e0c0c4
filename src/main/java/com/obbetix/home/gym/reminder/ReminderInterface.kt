/*
 * The dialogs that the reminder list asks its screen to show.
 */
package com.obbetix.home.gym.reminder

interface ReminderInterface {

    fun showTimePicker(id: Int, isEdit: Boolean, days: ArrayList<String>)

    fun showRepeatDialog(id: Int, isEdit: Boolean, days: ArrayList<String>)
}
