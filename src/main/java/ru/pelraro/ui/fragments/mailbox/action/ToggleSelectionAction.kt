/*
 * Completed while the host is muted; reset mutes it, and priority supplies the position.
 */
package ru.pelraro.ui.fragments.mailbox.action

class ToggleSelectionAction(
    private val priority: Int,
    private val host: PlaybackControls
) : PlaybackPosition {

    override fun getPosition(): Int = priority

    override fun isCompleted(): Boolean = host.isMuted()

    override fun reset() {
        host.mute()
    }
}
