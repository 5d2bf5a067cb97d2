/*
 * Forwards analytics events to a listener and buffers them while none is set. track either sends
 * an event straight to the current listener or queues it. setListener replays the queued events,
 * in tracking order, to a new non-null listener and then empties the queue.
 */
package ru.pelraro.ui.fragments.mailbox

class AnalyticsEventQueue : AnalyticsTracker {

    private data class Event(
            val eventId: AnalyticEventId,
            val event: ContextAware,
            val messageId: String
    )

    // Events tracked before a listener is set are kept until one arrives
    private val pendingEvents = mutableListOf<Event>()
    private var listener: AnalyticsEventListener? = null

    override fun track(eventId: AnalyticEventId, event: ContextAware, messageId: String) {
        listener?.dispatchEvent(eventId, event, messageId) ?: pendingEvents.add(
                Event(eventId, event, messageId))
    }

    /**
     * Passing null detaches the listener, so later events queue again.
     */
    fun setListener(listener: AnalyticsEventListener?) {
        this.listener = listener
        listener?.let { l ->
            pendingEvents.forEach {
                l.dispatchEvent(it.eventId, it.event, it.messageId)
            }
            pendingEvents.clear()
        }
    }

    /**
     * Every delivery, live or replayed, reports the event and then resets that event's state for
     * the message.
     */
    private fun AnalyticsEventListener.dispatchEvent(id: AnalyticEventId, event: ContextAware, mailId: String) {
        onAnalyticsEvent(id, event, mailId)
        resetAnalyticsEventState(id, mailId)
    }
}
