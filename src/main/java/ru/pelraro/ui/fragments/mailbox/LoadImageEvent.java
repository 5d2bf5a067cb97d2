/*
 * Saves an image from a URL to a destination for an account while a progress dialog sits over the
 * owning fragment. access runs the parent's access step, adds the tagged dialog, then hands this
 * event to the data manager's loadAvatar. The handler from getCallHandler dismisses the dialog on
 * either outcome. On success it shows which folder holds the file and calls the subclass's
 * onSuccess; on failure it calls onError. The dialog is found again only by its fragment tag, so
 * showing and dismissing must use the same tag.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.io.File;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ProgressDialogFragment;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.reporter.DefaultAppReporter;

abstract class LoadImageEvent<T extends MailboxBaseFragment> extends WriteExternalStoragePermissionCheckEvent<T, MailContentApi.AvatarFileCallback> {

    private final String mAccount;
    private final String mUrl;
    private final String mDestination;

    private static final long serialVersionUID = -5981245677806609017L;

    LoadImageEvent(T owner, String account, String url, String destination) {
        super(owner);
        mAccount = account;
        mUrl = url;
        mDestination = destination;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
        // If the parent step throws, the exception leaves before any dialog is added or any load
        // is started.
        super.access(accessCallBackHolder);
        // The dialog is shown before loadImage is called, so a callback delivered synchronously
        // finds the dialog already added.
        showProgressDialog(getAppContextOrThrow(), getOwnerOrThrow());
        getDataManagerOrThrow().loadAvatar(mAccount, mUrl, mDestination, this);
    }

    private void showProgressDialog(Context context, final T target) {
        ProgressDialogFragment dialogFragment = ProgressDialogFragment.newInstance(context.getResources().getString(R.string.downloading));
        dialogFragment.setTargetFragment(target, RequestCode.PROGRESS.id());
        target.getFragmentManager().beginTransaction().add(dialogFragment, "save_image_progress").commitAllowingStateLoss();
        // Runs the add now rather than later, so findFragmentByTag sees the dialog as soon as this
        // returns; commitAllowingStateLoss lets the add go through even after the owner's state
        // has been saved.
        target.getFragmentManager().executePendingTransactions();
    }

    private void dismissProgressDialog(final T target) {
        ProgressDialogFragment dialog = findProgressDialog(target);
        // The isAdded check skips a dialog that is found by tag but no longer attached, so a
        // second dismissal does nothing.
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    @Nullable
    private ProgressDialogFragment findProgressDialog(final T target) {
        // When the fragment is not added this returns null without touching its fragment manager,
        // and the callers then skip dismissal.
        return (target.isAdded()) ? (ProgressDialogFragment) target.getFragmentManager().findFragmentByTag("save_image_progress") : null;
    }

    @NonNull
    @Override
    protected MailContentApi.AvatarFileCallback getCallHandler(@NonNull final T fragment) {
        return new MailContentApi.AvatarFileCallback() {
            @Override
            public void onFileLoaded(File file) {
                dismissProgressDialog(fragment);
                // The message names the folder that holds the saved file, taken from
                // File.getParent.
                String message = fragment.getString(R.string.file_saved_in_folder, file.getParent());
                DefaultAppReporter.from(fragment.getActivity())
                        .createBuilder()
                        .setMessage(message)
                        .showLong()
                        .show();
                // The subclass hook runs last, after the dialog is dismissed and the
                // saved-in-folder message is shown.
                onSuccess(fragment, mUrl, file);
            }

            @Override
            public void onLoadFailed() {
                dismissProgressDialog(fragment);
                onError(fragment);
            }
        };
    }

    /**
     * Default failure handling shows a long message that includes the URL; subclasses may override
     * it.
     */
    protected void onError(T fragment) {
        String message = fragment.getString(R.string.error_file_loading, mUrl);
        AppReporter.from(fragment.getActivity())
                .createBuilder()
                .setMessage(message)
                .showLong()
                .show();
    }

    abstract void onSuccess(T fragment, String url, File file);
}
