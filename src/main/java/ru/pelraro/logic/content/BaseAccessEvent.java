/*
 * Base for access events owned by an AccessProvider. Each denial callback records an ErrorState
 * and forwards the problem to the owner's authenticator, which acts as error delegate. For most
 * denials, forwarding also marks the event as not logically complete until onAccessed sets it
 * back. acceptVisitor reports the recorded state to an AccessStateVisitor. The delegate is
 * transient: onDetach drops it and onAttach requires both owner and delegate, so a detached or
 * deserialized event records states without forwarding them.
 */
package ru.pelraro.logic.content;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D,
        logTag = "BaseAccessEvent")
public abstract class BaseAccessEvent<T extends AccessProvider, C> extends DetachableCallback<T, C>
        implements AccessEvent<T>, AccessStateVisitorAcceptor {
    private static final long serialVersionUID = 4528590624445662713L;
    private static final transient Log LOG = Log.getLog(BaseAccessEvent.class);
    /**
     * Starts true and stays true for any denial that is not forwarded, for example when no
     * delegate is attached.
     */
    private boolean mIsLogicallyComplete = true;
    /**
     * Holds only the last recorded state, not a history; each callback overwrites it.
     */
    private ErrorState mErrorState = ErrorState.OK;
    private final Recoverable mRecoverable;
    /**
     * Taken from the owner's getAuthenticator at construction and again on attach.
     */
    private transient AccessDeniedListener mErrorDelegate;

    public BaseAccessEvent(T owner) {
        this(owner, new Recoverable.True());
    }

    public BaseAccessEvent(T owner, Recoverable recoverable) {
        super(owner);
        mRecoverable = recoverable;
        mErrorDelegate = owner.getAuthenticator();
    }

    /**
     * Resets both the error state and completion, so a successful retry clears the outcome of an
     * earlier denial.
     */
    @Override
    public void onAccessed() {
        setErrorState(ErrorState.OK);
        mIsLogicallyComplete = true;
    }

    @Override
    public void onAccessDenied() {
        LOG.d("onAccessedDenied this " + this);
    }

    @Override
    public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile currentProfile) {
        setErrorState(ErrorState.AUTH_ACCESS_DENIED);
        LOG.d("onAuthAccessDenied callback = " + callBack + " errorDelegate = " + mErrorDelegate);
        if (mErrorDelegate != null) {
            mErrorDelegate.onAuthAccessDenied(callBack, currentProfile);
            LOG.d("Event " + this + " hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    protected final boolean isLogicallyComplete() {
        return mIsLogicallyComplete;
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder) {
        setErrorState(ErrorState.FOLDER_ACCESS_DENIED);
        // A null folder is recorded but not forwarded, and completion is left unchanged.
        if (mErrorDelegate != null && folder != null) {
            mErrorDelegate.onFolderAccessDenied(callBack, folder);
            LOG.d("Event hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    public void setLogicallyComplete(boolean logicallyComplete) {
        mIsLogicallyComplete = logicallyComplete;
    }

    @Override
    public void onPinAccessDenied(AccessCallBack callBack) {
        setErrorState(ErrorState.PIN_ACCESS_DENIED);
        if (mErrorDelegate != null) {
            mErrorDelegate.onPinAccessDenied(callBack);
            LOG.d("Event hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    @Override
    public void onActivityNotResumed(AccessCallBack callBack) {
        setErrorState(ErrorState.ACTIVITY_NOT_RESUMED);
        if (mErrorDelegate != null) {
            mErrorDelegate.onActivityNotResumed(callBack);
            LOG.d("Event hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    @Override
    public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
        setErrorState(ErrorState.PERMISSION_ACCESS_DENIED);
        if (mErrorDelegate != null) {
            mErrorDelegate.onPermissionDenied(callBack, permissions);
            LOG.d("Event hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack callBack, MailContentApi contentApi) {
        setErrorState(ErrorState.DM_ACCESS_DENIED);
        if (mErrorDelegate != null) {
            mErrorDelegate.onDataManagerNotReady(callBack, contentApi);
            LOG.d("Event hasn't been logically completed yet");
            mIsLogicallyComplete = false;
        }
    }

    /**
     * The state is set and forwarded, but, unlike the recoverable denials above, completion is not
     * changed.
     */
    @Override
    public void onAccessibilityException(AccessCallBack callBack) {
        setErrorState(ErrorState.UNRECOVERABLE_ACCESS_ERROR);
        if (mErrorDelegate != null) {
            mErrorDelegate.onAccessibilityException(callBack);
        }
    }

    /**
     * Marks the event complete even when forwarding, the opposite of the recoverable denials
     * above.
     */
    @Override
    public void onCannotResolveFolder(AccessCallBack callBack, long id) {
        setErrorState(ErrorState.UNRECOVERABLE_ACCESS_ERROR);
        mIsLogicallyComplete = true;
        if (mErrorDelegate != null) {
            mErrorDelegate.onCannotResolveFolder(callBack, id);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mErrorDelegate = null;
    }

    /**
     * super.onAttach runs before the null check. If the owner supplies no delegate, this throws
     * NullPointerException, and after an onDetach the delegate stays null.
     */
    @Override
    public void onAttach(T owner) {
        super.onAttach(owner);
        if (owner == null) {
            throw new NullPointerException("fragment==null");
        }
        final AccessDeniedListener errorDelegate = owner.getAuthenticator();
        if (errorDelegate == null) {
            throw new NullPointerException("activity==null");
        }
        mErrorDelegate = errorDelegate;
    }

    private void setErrorState(ErrorState errorState) {
        this.mErrorState = errorState;
    }

    /**
     * The visitor receives this event together with its last recorded state.
     */
    @Override
    public void acceptVisitor(AccessStateVisitor visitor) {
        visitor.onAccessEventVisited(this, mErrorState);
    }

    public abstract void onEventComplete();

    /**
     * Returns the policy given at construction; the one-argument constructor uses
     * Recoverable.True.
     */
    public Recoverable isRecoverable() {
        return mRecoverable;
    }

    @Override
    public String toString() {
        return "BaseAccessEvent{" +
                "super.toString()=" + super.toString() +
                "mFragment=" + getOwner() + "" +
                "mIsRecoverable=" + mRecoverable +
                "}";
    }
}
