/*
 * Adds a completion hook to the fragment event base. Once access is granted, the event calls
 * onAccess with the live fragment. The default onAccess unregisters the event from the fragment's
 * access provider.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import ru.pelraro.access.PresenterOwner;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "FragmentAccessEvent")
public abstract class FragmentAccessEvent<T extends Fragment & AccessProvider & PresenterOwner, H> extends FragmentAccessEventBase<T, H> {

    private static final long serialVersionUID = -3192229870930283077L;
    private static final transient Log log = Log.getLog(FragmentAccessEvent.class);

    protected FragmentAccessEvent(T owner, Recoverable recoverable) {
        super(owner, recoverable);
    }

    protected FragmentAccessEvent(T owner) {
        super(owner);
    }

    @Override
    public void onAccessed() {
        // The base behaviour runs first. onAccess is then skipped when the owner reference has
        // already become null.
        super.onAccessed();
        T access = getOwner();
        log.d("onAccessed this " + this + " owner is " + access);
        if (access != null) {
            onAccess(access);
        }
    }

    /**
     * An override that does not call super leaves this event in the provider's detachable list.
     */
    protected void onAccess(@NonNull T access) {
        access.getAccessProvider().removeDetachable(this);
    }
}
