/*
 * Base for access events bound to an activity. It holds the activity transiently, clears it on
 * detach and requires a non-null activity on attach. Every denial callback is a no-op. onCancelled
 * and onAccessDenied only log, and onCancelled always returns true. Subclasses override only the
 * cases they handle.
 */
package ru.pelraro.logic.content;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D,
        logTag = "ActivityAccessEvent")
public abstract class AuthAccessEvent<T extends BaseMailActivity> implements AccessEvent<T> {
    private static final long serialVersionUID = 4528590624445662713L;
    private static final transient Log LOG = Log.getLog(BaseAccessEvent.class);
    /**
     * Transient, so a deserialized event reports isEmpty as true until onAttach supplies an
     * activity.
     */
    private transient T activity;


    public AuthAccessEvent(T activity) {
        this.activity = activity;
    }

    protected T getActivity() {
        return activity;
    }

    @Override
    public void onAccessed() {

    }

    /**
     * Always returns true after logging.
     */
    @Override
    public boolean onCancelled() {
        LOG.d("onCancelled this " + this);
        return true;
    }

    @Override
    public void onAccessDenied() {
        LOG.d("onAccessedDenied this " + this);
    }

    @Override
    public void onPinAccessDenied(AccessCallBack callBack) {

    }

    @Override
    public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile currentProfile) {

    }

    @Override
    public void onCannotResolveFolder(AccessCallBack callBack, long folderId) {

    }

    @Override
    public void onDetach() {
        activity = null;
    }

    /**
     * Rejects null so that isEmpty stays a reliable test of whether an activity is attached.
     */
    @Override
    public void onAttach(T reference) {
        if (reference == null) {
            throw new IllegalArgumentException("reference == null");
        }
        this.activity = reference;
    }

    /**
     * True after onDetach, and after deserialization until the next onAttach.
     */
    @Override
    public boolean isEmpty() {
        return activity == null;
    }

    @Override
    public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {

    }

    @Override
    public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder) {

    }

    @Override
    public void onDataManagerNotReady(AccessCallBack callBack, MailContentApi contentApi) {

    }

    @Override
    public void onAccessibilityException(AccessCallBack callBack) {

    }

    @Override
    public void onActivityNotResumed(AccessCallBack callBack) {

    }
}
