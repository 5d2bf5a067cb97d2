/*
 * Carries a numeric id, a mail id and a flagged state for SyncMarkCommandFactory.
 */
package ru.pelraro.logic.content.sync

class FolderMarkParams(val id: Long, val mailId: String, val flagged: Boolean)
