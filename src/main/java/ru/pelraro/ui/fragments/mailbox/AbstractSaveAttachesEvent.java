/*
 * Saves a message's attachments to storage as an access event bound to a mailbox fragment, and
 * drives a cancellable progress dialog while the save runs. access() asks the data manager to save
 * the attachments, passing this event so results come back through getCallHandler. It then shows a
 * dialog whose maximum is the total attachment size and whose cancel action is the returned
 * Cancellable. The dialog is found again by one fixed tag, so it can be re-targeted when the event
 * attaches to or detaches from a fragment, and dismissed on success, error or cancel. Subclasses
 * decide what to do with the saved files.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.my.mail.R;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.mailbox.cmd.Cancellable;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.CancellableProgressDialog;
import ru.pelraro.ui.dialogs.ProgressDialogFactory;
import ru.pelraro.ui.dialogs.ProgressDialogFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.DefaultAppReporter;

@LogConfig(logLevel = Level.D, logTag = "AbstractSaveAttachesEvent")
public abstract class AbstractSaveAttachesEvent<T extends MailboxBaseFragment> extends WriteExternalStoragePermissionCheckEvent<T, MailContentApi.AttachFilesCallback> {

    /**
     * Dismiss, attach and detach all look the dialog up by this same tag, so the tag used when
     * adding the dialog must match the one used when finding it.
     */
    public static final String TAG_SAVE_ATTACHES_PROGRESS_DIALOG = "save_all_attaches_dialog";

    private static final long serialVersionUID = 1335363094720258491L;
    private static final Log LOG = Log.getLog(AbstractSaveAttachesEvent.class);
    private final Collection<AttachInformation> mAttaches;
    private final String mFrom;
    private final String mMsgId;
    /**
     * Null when the four-argument constructor is used; it goes to saveAttaches and is handed back
     * unchanged to onSuccessComplete.
     */
    private final String mDirForSaving;
    /**
     * Built once from the first fragment, then re-pointed by onAttach and onDetach so progress
     * updates follow the current fragment instance.
     */
    private final SaveAttachesProgressHandler<T> mProgressHandler;


    protected AbstractSaveAttachesEvent(T fragment, Collection<AttachInformation> attaches, String msgId, String from, String dirForSaving) {
        super(fragment);
        mAttaches = attaches;
        mMsgId = msgId;
        mFrom = from;
        mDirForSaving = dirForSaving;
        mProgressHandler = new SaveAttachesProgressHandler<>(fragment);
    }

    /**
     * Leaves the save directory null; what a null directory means is decided by the data manager's
     * saveAttaches.
     */
    protected AbstractSaveAttachesEvent(T fragment, Collection<AttachInformation> attaches, String msgId, String from) {
        this(fragment, attaches, msgId, from, null);
    }

    @Override
    public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
        // super.access runs before anything is saved; if it throws AccessibilityException, no save
        // starts and no dialog appears.
        super.access(accessCallBack);
        // Passing this event as the last argument lets the data manager deliver results to the
        // handler from getCallHandler; the returned Cancellable becomes the dialog's cancel
        // command.
        Cancellable cancellable = getDataManagerOrThrow().saveAttaches(accessCallBack, mAttaches, mFrom, mMsgId, mDirForSaving, mProgressHandler, AbstractSaveAttachesEvent.this);
        // The label comes from the owning fragment's resources, and the dialog goes into that
        // fragment's manager; getOwnerOrThrow is called twice and both calls must succeed.
        showDownloadProgress(((MailboxBaseFragment) getOwnerOrThrow()).getResources().getText(R.string.downloading), cancellable, ((MailboxBaseFragment) getOwnerOrThrow()).getFragmentManager());
    }

    @Override
    @NonNull
    protected MailContentApi.AttachFilesCallback getCallHandler(@NonNull final T fragment) {
        return new MailContentApi.AttachFilesCallback() {
            @Override
            public void onSuccess(Map<String, File> attaches) {
                dismissProgressDialog(fragment);
                onSuccessComplete(fragment, mDirForSaving, attaches);
            }

            @Override
            public void onError() {
                onErrorComplete(fragment);
            }

            @Override
            public void onCancel() {
                onErrorComplete(fragment);
            }
        };
    }

    @SuppressLint("NewApi")
    protected void showAttachesDownloadProgressDialog(String title, Cancellable cancellable, FragmentManager fm) {
        // The maximum is the summed size from Attach.calcTotalAttachesSize, narrowed from long to
        // int.
        CancellableProgressDialog progressDialog = ProgressDialogFactory.createProgressDialog(title, (int) Attach.calcTotalAttachesSize(mAttaches));

        progressDialog.setCommand(cancellable);
        // Targeting the owner with RequestCode.PROGRESS lets the dialog report back to the
        // fragment; commitAllowingStateLoss adds it even after the activity state has been saved.
        progressDialog.setTargetFragment((Fragment) getOwner(), RequestCode.PROGRESS.id());
        fm.beginTransaction().add(progressDialog, TAG_SAVE_ATTACHES_PROGRESS_DIALOG).commitAllowingStateLoss();
    }

    private void showDownloadProgress(CharSequence text, Cancellable cancellable, FragmentManager fragmentManager) {
        showAttachesDownloadProgressDialog(text.toString(), cancellable, fragmentManager);
    }

    /**
     * Dismisses only when a dialog with the tag exists and is showing; otherwise nothing happens.
     */
    private void dismissProgressDialog(T fragment) {
        ProgressDialogFragment progressDialog = findProgressDialog(fragment, TAG_SAVE_ATTACHES_PROGRESS_DIALOG);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Returns null when the fragment manager holds no fragment under this tag.
     */
    private ProgressDialogFragment findProgressDialog(T fragment, String tag) {
        return (ProgressDialogFragment) fragment.getFragmentManager().findFragmentByTag(tag);
    }

    private void showLoadError(FragmentActivity context) {
        DefaultAppReporter.from(context)
                .createBuilder()
                .setMessage(R.string.error_loading_all_files)
                .show();
    }

    @Override
    public void onAttach(T fragment) {
        LOG.d("onAttach");
        LOG.d("mProgressHandler" + mProgressHandler);
        super.onAttach(fragment);
        mProgressHandler.onAttach(fragment);
        attachProgressDialog(fragment);
    }

    @Override
    public void onDetach() {
        LOG.d("onDetach");
        LOG.d("mProgressHandler" + mProgressHandler);
        // The owner is read before super.onDetach runs, and the dialog's target is cleared to
        // RequestCode.UNKNOWN so it no longer points at the leaving fragment.
        MailboxBaseFragment fragment = (MailboxBaseFragment) getOwner();
        if (fragment != null) {
            detachProgressDialog((T) fragment);
        }
        super.onDetach();
        mProgressHandler.onDetach();
    }

    private void attachProgressDialog(T fragment) {
        ProgressDialogFragment progressDialog = findProgressDialog(fragment, TAG_SAVE_ATTACHES_PROGRESS_DIALOG);
        if (progressDialog != null) {
            progressDialog.setTargetFragment((Fragment) fragment, RequestCode.PROGRESS.id());
        }
    }

    private void detachProgressDialog(T fragment) {
        ProgressDialogFragment progressDialog = findProgressDialog(fragment, TAG_SAVE_ATTACHES_PROGRESS_DIALOG);
        if (progressDialog != null) {
            progressDialog.setTargetFragment(null, RequestCode.UNKNOWN.id());
        }
    }

    /**
     * Dismisses the dialog, then reports the error only while the fragment still has an activity;
     * a detached fragment gets no message.
     */
    public void onErrorComplete(T fragment) {
        dismissProgressDialog(fragment);
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            showLoadError(activity);
        }
    }

    /**
     * Runs after the dialog is dismissed, with the directory given at construction (possibly null)
     * and the String-to-File map from the save.
     */
    public abstract void onSuccessComplete(T fragment, String dirForSaving, Map<String, File> result);
}
