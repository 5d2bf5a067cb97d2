package ru.pelraro.ui.fragments.mailbox.action

/**
 * Reports completed while the host is playing; reset calls pause.
 */
class SortAction(
    private val priority: Int,
    private val host: PlaybackControls
) : PlaybackPosition {

    override fun getPosition(): Int = priority

    override fun isCompleted(): Boolean = host.isPlaying()

    override fun reset() {
        host.pause()
    }
}
