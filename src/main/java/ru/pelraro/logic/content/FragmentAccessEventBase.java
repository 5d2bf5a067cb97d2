/*
 * Base for events tied to a fragment that also acts as access provider and presenter owner. It
 * gives subclasses the application context and the shared data manager, both derived from the
 * owner, each in a nullable and a throwing variant. Cancelling finishes the owner's activity while
 * the fragment is still added. handle removes the event from the owner's access provider once the
 * event reports logical completion. The owner can be gone at any time, so each method that reads
 * it through getOwner checks it for null first.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import javax.annotation.CheckForNull;

import ru.pelraro.access.PresenterOwner;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "FragmentAccessEventBase")
public abstract class FragmentAccessEventBase<T extends Fragment & AccessProvider & PresenterOwner, H> extends BaseAccessEvent<T, H> {

    private static final long serialVersionUID = -5221566041644562116L;
    private static final transient Log log = Log.getLog(FragmentAccessEventBase.class);

    FragmentAccessEventBase(T owner, Recoverable recoverable) {
        super(owner, recoverable);
    }

    /**
     * Without an explicit policy, the event is built with Recoverable.True.
     */
    FragmentAccessEventBase(T owner) {
        super(owner, new Recoverable.True());
    }

    @Override
    protected String getDebugInfo(T owner) {
        // Builds a one-line dump of the fragment's state for debug output: its added, detached and
        // resumed flags plus its activity.
        return new StringBuilder(owner.toString()).append(" isAdded=").append(owner.isAdded()).
                append(" isDetached=").append(owner.isDetached()).
                append(" isResumed=").append(owner.isResumed()).
                append(" activity=").append(owner.getActivity()).toString();
    }

    @Override
    public boolean onCancelled() {
        T owner = getOwner();
        // The isAdded check keeps getActivity from being called on a fragment that is no longer
        // attached. true is returned whether or not anything was finished.
        if (owner != null && owner.isAdded()) {
            owner.getActivity().finish();
        }
        return true;
    }

    @Override
    public void onEventComplete() {
        T owner = getOwner();
        if (owner != null) {
            owner.getAccessProvider().removeDetachable(this);
        }
    }

    @CheckForNull
    @Nullable
    protected Context getAppContext() {
        T owner = getOwner();
        // getContext is checked before use because a detached fragment has none. The application
        // context is returned rather than the fragment's own context.
        return owner != null && owner.getContext() != null ? owner.getContext().getApplicationContext() : null;
    }

    @NonNull
    protected Context getAppContextOrThrow() {
        Context context = getAppContext();
        if (context == null) {
            // The method name is passed to the base-class factory that builds the thrown
            // exception.
            throw createAccessNullPointerException("getAppContextOrThrow()");
        }
        return context;
    }

    @CheckForNull
    @Nullable
    protected CommonDataManager getDataManager() {
        Context context = getAppContext();
        // Null whenever the app context is null, that is, when the owner or its context is gone.
        return context != null ? CommonDataManager.getInstance(context) : null;
    }

    @NonNull
    protected CommonDataManager getDataManagerOrThrow() {
        CommonDataManager dataManager = getDataManager();
        if (dataManager == null) {
            throw createAccessNullPointerException("getDataManagerOrThrow()");
        }
        return dataManager;
    }

    @Override
    public void handle(MailContentApi.ValueConsumer<H> handler) {
        super.handle(handler);
        // Removal happens only after the handler has run, and only when the base reports the event
        // logically complete. A null owner skips it.
        if (getOwner() != null && isLogicallyComplete()) {
            log.d("remove access event " + this);
            onEventComplete();
        }
    }
}
