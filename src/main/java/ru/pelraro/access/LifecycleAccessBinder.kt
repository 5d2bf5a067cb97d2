/*
 * Connects an event listener to the activity lifecycle and to access-state updates through a
 * ListenerAccessorComponent keyed by the listener's runtime class. Lifecycle callbacks bind, save
 * and clear the component, and accessor changes and visitors are forwarded to it. raiseEvent
 * fetches or creates an event for the owner through the same component.
 */
package ru.pelraro.access

import android.os.Bundle
import java.io.Serializable
import ru.pelraro.logic.content.AccessDeniedListener
import ru.pelraro.logic.content.AccessStateVisitorAcceptor.AccessStateVisitor
import ru.pelraro.logic.content.BaseAccessEvent
import ru.pelraro.logic.content.Converter
import ru.pelraro.logic.content.SimpleAccessor

class LifecycleAccessBinder<T : Any>(lifecycle: ActivityLifecycle, accessProcessorState: AccessProcessorState,
                                     eventListener: T, errorDelegate: AccessDeniedListener)
    : AccessProcessorState.AccessStateObserver, AccessEventController<T>,
        ActivityLifecycle.LifecycleObserver {

    /**
     * Uses the runtime class of eventListener, so subclasses get their own key.
     */
    private val component = ListenerAccessorComponent(eventListener::class.java)
    private val ownerHolder = AccessOwnerHolder(eventListener, component, errorDelegate)

    /**
     * Properties are initialised before this block, so the component already exists if addObserver
     * replays a current accessor into setAccessor during construction.
     */
    init {
        lifecycle.addObserver(this)
        accessProcessorState.addObserver(this)
    }

    override fun onCreate(bundle: Bundle?) {
        // Binding uses the saved bundle, which is null on a fresh start.
        component.bind(ownerHolder, bundle)
    }

    override fun onSaveInstanceState(bundle: Bundle?) {
        component.saveState(bundle)
    }

    override fun onDestroy() {
        component.clearDetachables()
    }

    override fun acceptVisitor(visitor: AccessStateVisitor) {
        component.acceptVisitor(visitor)
    }

    override fun setAccessor(accessor: SimpleAccessor) {
        component.setAccessor(accessor)
    }

    override fun clearAccessor() {
        component.clearAccessor()
    }

    override fun <C, E : BaseAccessEvent<AccessOwner<T>, C>, F> raiseEvent(clazz: Class<F>, creator: (AccessOwner<T>) -> E): E {
        // Null is passed as the serialized state, and OwnerEventCreator ignores it anyway, so the
        // creator lambda only ever receives the owner holder.
        return component.getOrCreateEvent(ownerHolder, clazz, null, OwnerEventCreator(creator))
    }

    // Builds the event from its owner only; the serialized state is not used
    private class OwnerEventCreator<T, E>(private val creator: (T) -> E)
        : Converter<T, Serializable, E> {

        override fun apply(owner: T, serializable: Serializable?): E {
            return creator(owner)
        }
    }
}
