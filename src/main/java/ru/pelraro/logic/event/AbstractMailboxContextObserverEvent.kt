/*
 * Keeps a presenter event subscribed to the data manager's mailbox context and turns each context
 * change into a call to the subclass's handleContextChange with the owner. Subscribing first
 * pushes the current context to the listener and only then registers it, so the subclass sees the
 * present value before any later change. This happens on attach and again on access. Detach
 * unregisters that same listener before the base detach runs. The listener does not call the owner
 * itself; it passes each change to the event's own handle as a ValueConsumer of BindCallback.
 */
package ru.pelraro.logic.event

import ru.pelraro.access.AccessOwner
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.DataManagerProvider
import ru.pelraro.logic.content.MailContentApi.BindCallback
import ru.pelraro.logic.content.MailContentApi.CallbackHandler
import ru.pelraro.logic.content.MailContentApi.ValueConsumer
import ru.pelraro.logic.content.MailboxContext

abstract class AbstractMailboxContextObserverEvent<T : DataManagerProvider>(owner: AccessOwner<T>) : BasePresenterEvent<T, BindCallback>(owner) {

    /**
     * Excluded from serialization. The same instance must be used for adding and removing, so
     * onDetach unregisters exactly what subscribeToContext registered.
     */
    @Transient
    private var contextListener = ContextChangeListener(this)

    override fun getCallHandler(owner: AccessOwner<T>): BindCallback {
        return object : BindCallback {
            override fun onContextChanged(mailboxContext: MailboxContext?) {
                handleContextChange(owner, mailboxContext)
            }
        }
    }

    /**
     * Cancellation needs no extra work here and always reports true.
     */
    override fun onCancelled(): Boolean {
        return true
    }

    override fun access(holder: AccessCallBackHolder?) {
        subscribeToContext()
    }

    override fun onAttach(owner: AccessOwner<T>?) {
        super.onAttach(owner)
        subscribeToContext()
    }

    override fun onDetach() {
        // Removes the listener while the owner is still reachable through getOwnerOrThrow, ahead
        // of the base detach.
        getOwnerOrThrow().getPresenter().dataManager.removeBindCallback(contextListener)
        super.onDetach()
    }

    private fun subscribeToContext() {
        // Delivers the current context right away, before registering for later changes.
        contextListener.onContextChanged(getOwnerOrThrow().getPresenter().dataManager.mailboxContext)
        getOwnerOrThrow().getPresenter().dataManager.addBindCallback(contextListener)
    }

    /**
     * The context passed in may be null.
     */
    abstract fun handleContextChange(owner: AccessOwner<T>, mailboxContext: MailboxContext?)

    /**
     * Routes each context change through the event's own CallbackHandler rather than calling the owner
     * directly.
     */
    private class ContextChangeListener(callback: CallbackHandler<BindCallback>) : BindCallback {

        private val callback: CallbackHandler<BindCallback>
        init {
            this.callback = callback
        }

        override fun onContextChanged(mailboxContext: MailboxContext?) {
            callback.handle(ContextChangeDispatch<Any>(mailboxContext))
        }

        // Holds one context value and replays it on whichever BindCallback the handler applies it
        // to.
        private class ContextChangeDispatch<T>(private val mailboxContext: MailboxContext?) : ValueConsumer<BindCallback> {

            override fun call(listener: BindCallback) {
                listener.onContextChanged(mailboxContext)
            }
        }
    }
}
