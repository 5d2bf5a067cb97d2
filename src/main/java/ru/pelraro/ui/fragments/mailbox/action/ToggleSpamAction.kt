/*
 * Completed while the host is ready; reset prepares it, and priority supplies the position.
 */
package ru.pelraro.ui.fragments.mailbox.action

class ToggleSpamAction(
    private val priority: Int,
    private val host: PlaybackControls
) : PlaybackPosition {

    override fun getPosition(): Int = priority

    override fun isCompleted(): Boolean = host.isReady()

    override fun reset() {
        host.prepare()
    }
}
