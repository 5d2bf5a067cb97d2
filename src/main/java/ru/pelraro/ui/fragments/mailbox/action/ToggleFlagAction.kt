/*
 * Completed while the host is fullscreen; reset enters fullscreen, and priority supplies the
 * position.
 */
package ru.pelraro.ui.fragments.mailbox.action

class ToggleFlagAction(
    private val priority: Int,
    private val host: PlaybackControls
) : PlaybackPosition {

    override fun getPosition(): Int = priority

    override fun isCompleted(): Boolean = host.isFullscreen()

    override fun reset() {
        host.enterFullscreen()
    }
}
