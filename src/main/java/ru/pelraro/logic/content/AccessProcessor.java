/*
 * Queues access callbacks and releases them to either onAccessed or onCancelled once the host is
 * in a usable state. Subclasses queue callbacks with addAccessCallback and then call retryAccess
 * or cancelAccess. performAction either runs the action on a snapshot of every queued callback or,
 * when isStateGoodEnoughForProblemResolve is false, keeps it as the single pending action. setHost
 * and notifyHostStateChanged replay that pending action. The host and the callbacks are transient,
 * so after deserialization only the pending action survives.
 */
package ru.pelraro.logic.content;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D,
        logTag = "AccessProcessor")
public abstract class AccessProcessor<H> implements Serializable {
    private static final long serialVersionUID = -365528203830073937L;
    private static final transient Log LOG = Log.getLog(AccessProcessor.class);
    private transient H mHost;
    private transient List<AccessCallBack> mCallBacks = new ArrayList<>();
    private Action mPendingAction;

    /**
     * The callback list is transient and default deserialization leaves it null, so it is
     * recreated empty here; without this, later calls would fail on a null list.
     */
    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        inputStream.defaultReadObject();
        mCallBacks = new ArrayList<>();
    }

    /**
     * A non-null host replays any deferred action at once; passing null only detaches the host.
     */
    public void setHost(H processable) {
        LOG.d("setHost from " + mHost + " to " + processable);
        mHost = processable;
        if (mHost != null) {
            notifyHostStateChanged();
        }
    }

    protected H getHost() {
        return mHost;
    }

    protected boolean isStateGoodEnoughForProblemResolve() {
        return mHost != null;
    }

    protected void addAccessCallback(AccessCallBack accessCallBack) {
        if (accessCallBack != null) {
            mCallBacks.add(accessCallBack);
        }
    }

    public boolean hasPendingActions() {
        return mPendingAction != null;
    }

    /**
     * Returns true when the action ran or there was nothing to run, and false when it was
     * deferred. With no callbacks queued, nothing is kept pending.
     */
    private boolean performAction(Action action) {
        LOG.d("performAction, action = " + action);
        // Cleared first so that a success or an empty queue leaves no stale action; the deferral
        // below sets it again.
        mPendingAction = null;
        if (mCallBacks.isEmpty()) {
            LOG.d("performAction, mCallBacks.isEmpty");
            return true;
        }
        boolean allowToResolveProblem = isStateGoodEnoughForProblemResolve();
        LOG.d("performAction, stateGoodEnoughForProblemResolve = " + allowToResolveProblem);
        if (allowToResolveProblem) {
            // Copying and clearing before dispatch means a callback that queues itself again
            // during perform lands in the fresh list instead of changing the list being iterated.
            List<AccessCallBack> callbacksCopy = new ArrayList<>(mCallBacks);
            mCallBacks.clear();
            for (AccessCallBack callBack : callbacksCopy) {
                LOG.d("performAction, callback = " + callBack);
                action.perform(callBack);
            }
            return true;
        }
        // Only the latest deferred action is kept, so a later retry or cancel overwrites an
        // earlier one.
        mPendingAction = action;
        return false;
    }

    protected boolean retryAccess() {
        return performAction(Action.ACCESS);
    }

    protected boolean cancelAccess() {
        return performAction(Action.CANCEL);
    }

    public void notifyHostStateChanged() {
        if (mPendingAction != null) {
            performAction(mPendingAction);
        }
    }

    /**
     * Drops queued callbacks but keeps any pending action.
     */
    public void clear() {
        mCallBacks.clear();
    }

    private enum Action {
        ACCESS {
            @Override
            public void perform(AccessCallBack event) {
                event.onAccessed();
            }
        }, CANCEL {
            @Override
            public void perform(AccessCallBack event) {
                event.onCancelled();
            }
        };

        public abstract void perform(AccessCallBack event);
    }

}
