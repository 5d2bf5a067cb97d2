/*
 * Relays accessor changes and visitors to every registered observer. It remembers the latest
 * accessor, so an observer that registers late still starts in the current state. It also
 * implements the observer interface itself, so another source can drive it.
 */
package ru.pelraro.access

import ru.pelraro.logic.content.AccessStateVisitorAcceptor.AccessStateVisitor
import ru.pelraro.logic.content.SimpleAccessor

class AccessStateHolder : AccessProcessorState, AccessProcessorState.AccessStateObserver {

    /**
     * A HashSet, so adding the same observer twice has no effect, and notification order is not
     * defined.
     */
    private val observers = HashSet<AccessProcessorState.AccessStateObserver>()
    private var currentAccessor: SimpleAccessor? = null

    override fun addObserver(observer: AccessProcessorState.AccessStateObserver) {
        observers.add(observer)
        // Replays the remembered accessor to the new observer at once; nothing is replayed if none
        // is set or it has been cleared.
        currentAccessor?.let {
            observer.setAccessor(it)
        }
    }

    override fun acceptVisitor(visitor: AccessStateVisitor) {
        observers.forEach {
            it.acceptVisitor(visitor)
        }
    }

    override fun setAccessor(accessor: SimpleAccessor) {
        currentAccessor = accessor
        observers.forEach {
            it.setAccessor(accessor)
        }
    }

    override fun clearAccessor() {
        // Dropping the remembered value keeps observers that register after a clear from receiving
        // a stale accessor.
        currentAccessor = null
        observers.forEach {
            it.clearAccessor()
        }
    }
}
