/*
 * Pairs an access callback with a weakly held listener and forwards each kind of access failure to
 * that listener together with the callback. The failures are auth, folder, PIN, activity not
 * resumed, permissions, data manager not ready, accessibility exception and unresolved folder.
 * Each notify method reads the weak reference once into a local and calls the listener only if it
 * is still reachable, so once the listener is collected every notification does nothing. The
 * callback is held strongly and passed along unchanged.
 */
package ru.pelraro.logic.content;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AccessCallBackHolder")
public class AccessCallBackHolder {

    private static final Log LOG = Log.getLog(AccessCallBackHolder.class);

    /**
     * A WeakReference does not keep the listener, or whatever references it, alive, so get() can
     * start returning null at any moment after the listener becomes unreachable.
     */
    private final WeakReference<AccessDeniedListener> errorListener;
    private AccessCallBack accessCallBack;

    public AccessCallBackHolder(AccessDeniedListener listener, AccessCallBack callBack) {
        this.errorListener = new WeakReference<>(listener);
        this.accessCallBack = callBack;
    }

    /**
     * Returns null once the listener has been garbage collected, so callers must check the result.
     */
    @Nullable
    public AccessDeniedListener getErrorListener() {
        return errorListener.get();
    }

    public void notifyAuthAccessDenied(MailboxProfile profile) {
        // The reference is read once into a local so the null check and the call see the same
        // object; two separate get() calls could yield null between them.
        final AccessDeniedListener listener = errorListener.get();
        LOG.d("onAuthAccessDenied mErrorListener.get() = " + listener);
        if (listener != null) {
            listener.onAuthAccessDenied(accessCallBack, profile);
        }
    }

    public void notifyFolderAccessDenied(MailBoxFolder folder) {
        final AccessDeniedListener listener = errorListener.get();
        // A null folder is dropped silently, just like a collected listener.
        if (listener != null && folder != null) {
            listener.onFolderAccessDenied(accessCallBack, folder);
        }
    }

    public void notifyPinAccessDenied() {
        final AccessDeniedListener listener = errorListener.get();
        LOG.d("onPinAccessDenied mErrorListener.get() = " + listener);
        if (listener != null) {
            listener.onPinAccessDenied(accessCallBack);
        }
    }

    public void notifyActivityNotResumed() {
        final AccessDeniedListener listener = errorListener.get();
        LOG.d("onPinAccessDenied mErrorListener.get() = " + listener);
        if (listener != null) {
            listener.onActivityNotResumed(accessCallBack);
        }
    }

    public void notifyPermissionDenied(List<Permission> permissions) {
        final AccessDeniedListener listener = errorListener.get();
        LOG.d("onPinAccessDenied mErrorListener.get() = " + listener);
        if (listener != null) {
            listener.onPermissionDenied(accessCallBack, permissions);
        }
    }

    public void notifyDataManagerNotReady(MailContentApi dataManager) {
        final AccessDeniedListener listener = errorListener.get();
        if (listener != null) {
            listener.onDataManagerNotReady(accessCallBack, dataManager);
        }
    }

    public void notifyAccessibilityException() {
        final AccessDeniedListener listener = errorListener.get();
        if (listener != null) {
            listener.onAccessibilityException(accessCallBack);
        }
    }

    public void notifyCannotResolveFolder(long folderId) {
        final AccessDeniedListener listener = errorListener.get();
        if (listener != null) {
            listener.onCannotResolveFolder(accessCallBack, folderId);
        }
    }

    @Override
    public String toString() {
        // errorListener is the WeakReference itself, so its default object string is printed
        // rather than the listener's.
        return "Holder[accessCallback = " + accessCallBack + " errorListener = " + errorListener + "]";
    }
}
