/*
 * Routes access events and detachables to a DetachableWatcher, and hands event execution to a
 * replaceable SimpleAccessor. An event is first registered with the watcher, along with its
 * single-detach flag and its recoverable flag. It is then executed with itself as both arguments.
 * If no accessor is set, the event is only logged and is neither registered nor run. setAccessor
 * and clearAccessor mark when events can run. saveState, bind and release carry the watcher's
 * state across lifecycle changes.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import ru.pelraro.logic.content.AccessStateVisitorAcceptor;
import ru.pelraro.logic.content.AccessStateVisitorAcceptor.AccessStateVisitor;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.DetachableWatcher;
import ru.pelraro.logic.content.Recoverable;
import ru.pelraro.logic.content.SimpleAccessor;
import ru.pelraro.logic.content.SingleDetach;
import ru.pelraro.util.log.Log;

public class DetachableAccessor<T> implements AccessStateVisitorAcceptor, SavedStateBinder<T>, MailboxController {
    private static final Log LOG = Log.getLog(MailboxBaseFragment.class);
    private final DetachableWatcher<T> watcher;
    private SimpleAccessor accessor;

    public DetachableAccessor(Class<?> locatorObjectClass) {
        watcher = new DetachableWatcher<>(locatorObjectClass);
    }

    @Override
    public void execute(BaseAccessEvent event) {
        dispatchEvent(event, new SingleDetach.False());
    }

    @Override
    public void executeWithDetach(BaseAccessEvent event) {
        dispatchEvent(event, new SingleDetach.True());
    }

    private void dispatchEvent(BaseAccessEvent event, SingleDetach singleDetach) {
        if (accessor == null) {
            LOG.w("Event '" + event + "' tries to be executed while accessor component is detached");
            return;
        }
        // Registration comes before execution, so the watcher is already tracking the event when
        // the accessor runs it.
        watcher.register(event, singleDetach, event.isRecoverable());
        accessor.execute(event, event);
    }

    protected DetachableWatcher<T> getWatcher() {
        return watcher;
    }

    protected SimpleAccessor getAccessor() {
        return accessor;
    }

    @Override
    public void attach(Detachable detachable) {
        watcher.add(detachable);
    }

    @Override
    public void attachWithDetach(Detachable detachable, SingleDetach singleDetach) {
        // Detachables attached this way are always registered as recoverable.
        watcher.register(detachable, singleDetach, new Recoverable.True());
    }

    @Override
    public void handleIntent(Intent intent, DetachableSource detachableSource) {
        watcher.attachFromIntent(intent, detachableSource);
    }

    @Override
    @Deprecated
    public void removeDetachable(Detachable detachable) {
        // Unlike detach, which removes at once, this leaves the removal to the watcher's deferred
        // path.
        watcher.removeLater(detachable);
    }

    @Override
    public void detach(Detachable detachable) {
        watcher.removeNow(detachable);
    }

    /**
     * Detaches every tracked item and then empties the watcher. clearDetachables performs only the
     * detach step.
     */
    @Override
    public void release() {
        watcher.detachAll();
        watcher.clear();
    }

    public void setAccessor(SimpleAccessor accessor) {
        this.accessor = accessor;
    }

    public void clearAccessor() {
        this.accessor = null;
    }

    public void saveState(Bundle state) {
        watcher.saveToBundle(state);
    }

    @Override
    public void acceptVisitor(AccessStateVisitor watcher) {
        this.watcher.acceptVisitor(watcher);
    }

    /**
     * Attaches the watcher's detachables to the given target using the state bundle, which may be
     * null.
     */
    @Override
    public void bind(T attachable, @Nullable Bundle state) {
        watcher.attachAll(attachable, state);
    }

    public void clearDetachables() {
        this.watcher.detachAll();
    }
}
