/*
 * Carries a numeric id, a mail id and a flagged state for ReminderCommandFactory.
 */
package ru.pelraro.logic.content.sync

class ReminderParams(val id: Long, val mailId: String, val flagged: Boolean)
