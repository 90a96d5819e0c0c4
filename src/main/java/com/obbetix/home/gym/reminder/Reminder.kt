package com.obbetix.home.gym.reminder

/**
 * time is "HH:mm"; days a comma-separated list of day codes, "1" (Monday) to "7" (Sunday); active
 * the text "true" or "false".
 */
data class Reminder(val id: Int, val time: String, val days: String, val active: String)
