/*
 * Carries an enabled state and a mail id for SnoozeCommandFactory.
 */
package ru.pelraro.logic.content.sync

class SnoozeParams(val enabled: Boolean, val mailId: String)
