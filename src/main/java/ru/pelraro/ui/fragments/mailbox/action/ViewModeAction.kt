package ru.pelraro.ui.fragments.mailbox.action

/**
 * Reports completed while the host is stopped; reset calls stop.
 */
class ViewModeAction(
    private val priority: Int,
    private val host: PlaybackControls
) : PlaybackPosition {

    override fun getPosition(): Int = priority

    override fun isCompleted(): Boolean = host.isStopped()

    override fun reset() {
        host.stop()
    }
}
