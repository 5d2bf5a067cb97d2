/*
 * A progress dialog that logs into a mail folder with a password. The folder and password travel
 * in the fragment arguments. performAction hands a FolderLoginEvent to the access provider, and
 * its access method calls loginToFolder on a copy of the mailbox context. The event's callback
 * handler reports success, an invalid password, cancellation or an error to the
 * FolderLoginListener found on the hosting activity, then dismisses the dialog. A successful login
 * is saved in the mailbox context, and a dialog recreated from saved state dismisses itself at
 * once.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessRule;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.dialogs.ActionResultDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.ActivityLocator;

@LogConfig(logLevel = Level.D, logTag = "FolderLoginProgressDialog")
public class FolderLoginProgressDialog extends ActionResultDialog {

    /**
     * Located on the hosting activity in onAttach and used by every result callback except
     * onAccessDenied.
     */
    private FolderLoginListener callback;
    /**
     * Cached in onAttach and read only by onCancelled. The other callbacks read the folder from
     * the arguments through getFolder.
     */
    private MailBoxFolder folder;

    public static FolderLoginProgressDialog newInstance(MailBoxFolder folder, String pass) {
        FolderLoginProgressDialog dialog = new FolderLoginProgressDialog();
        dialog.setArguments(createArguments(folder, pass));
        return dialog;
    }

    protected static Bundle createArguments(MailBoxFolder folder, String pass) {
        // The folder and password go in under the keys that onAttach, getFolder and
        // getFolderPassword read back.
        Bundle bundle = createArguments(0, R.string.operation_is_in_progress);
        bundle.putSerializable("folder", folder);
        bundle.putString("folderPassword", pass);
        return bundle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = ActivityLocator.locate(activity, FolderLoginListener.class);
        folder = (MailBoxFolder) getArguments().getSerializable("folder");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state means the dialog is being recreated, so it dismisses itself
        // immediately.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected void performAction() {
        getAccessProvider().execute(new FolderLoginEvent(this));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public MailBoxFolder getFolder() {
        return (MailBoxFolder) getArguments().getSerializable("folder");
    }

    public String getFolderPassword() {
        return getArguments().getString("folderPassword");
    }

    private void showErrorToast(int textResId) {
        AppReporter.from(getContext()).createMessage().setText(getString(textResId)).keepOnScreen().show3();
    }

    @LogConfig(logLevel = Level.D, logTag = "FolderLoginEvent")
    private static class FolderLoginEvent extends FragmentAccessEvent<FolderLoginProgressDialog, MailContentApi.ProfileCallback> {
        private static final long serialVersionUID = 1278466186332948501L;

        private final static Log log = Log.getLog(FolderLoginEvent.class);

        protected FolderLoginEvent(FolderLoginProgressDialog dialog) {
            super(dialog);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            log.d("Folder login started");
            FolderLoginProgressDialog dialog = getOwnerOrThrow();
            CommonDataManager dataManager = getDataManagerOrThrow();

            // The folder id is set on a copy of the shared mailbox context, so the request targets
            // this folder while the folder the mail list shows stays as it is.
            BaseMailboxContext context =  ((BaseMailboxContext) dataManager.getMailboxContext()).copy();
            context.setMailboxId(dialog.getFolder().getId());
            // The AccessRule pairs the folder id with its password, and the event itself is passed
            // along as the last argument.
            dataManager.loginToFolder(holder, context, new AccessRule(dialog.getFolder().getId(), dialog.getFolderPassword()), this);

        }

        @NonNull
        @Override
        protected MailContentApi.ProfileCallback getCallHandler(@NonNull FolderLoginProgressDialog dialog) {
            // Every outcome except onAccessDenied notifies the listener and then dismisses the
            // dialog. Invalid password and error both show a toast and report a denial, differing
            // only in the message.
            return new MailContentApi.ProfileCallback() {

                @Override
                public void onAccessDenied(MailboxProfile profile) {
                    // Access denial goes to onAuthAccessDenied with this event and the profile and
                    // does not dismiss the dialog here.
                    onAuthAccessDenied(FolderLoginEvent.this, profile);
                }

                @Override
                public void onSuccess() {
                    // Only after success is the login saved, on the mailbox context from the
                    // dialog's data manager rather than on the copy used for the request.
                    dialog.getDataManager().getMailboxContext().saveLogin(dialog.getFolder().getId(), dialog.getFolderPassword());
                    dialog.callback.onFolderLoginCompleted(dialog.getFolder());
                    dismissDialog(dialog);
                }

                @Override
                public void onInvalidPassword() {
                    dialog.showErrorToast(R.string.folder_login_invalid_password);
                    dialog.callback.onFolderLoginDenied();
                    dismissDialog(dialog);
                }

                @Override
                public void onCancelled() {
                    dialog.callback.onFolderLoginCancelled(dialog.folder);
                    dismissDialog(dialog);
                }

                @Override
                public void onError() {
                    dialog.showErrorToast(R.string.folder_login_error);
                    dialog.callback.onFolderLoginDenied();
                    dismissDialog(dialog);
                }
            };
        }

        private void dismissDialog(FolderLoginProgressDialog dialog) {
            dialog.dismissAllowingStateLoss();
        }
    }


}
