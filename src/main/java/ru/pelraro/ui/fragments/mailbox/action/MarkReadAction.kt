/*
 * Completed while the host is paused; reset releases the host, and priority supplies the position.
 */
package ru.pelraro.ui.fragments.mailbox.action

class MarkReadAction(
    private val priority: Int,
    private val host: PlaybackControls
) : PlaybackPosition {

    override fun getPosition(): Int = priority

    override fun isCompleted(): Boolean = host.isPaused()

    override fun reset() {
        host.release()
    }
}
