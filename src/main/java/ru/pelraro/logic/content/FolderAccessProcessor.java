/*
 * Handles folder access refusals for a host screen. A refused call is recorded, and then either a
 * password dialog is shown or access is retried, depending on whether the host can resolve the
 * problem now. Whether the dialog is up is tracked in a transient flag that setHost rebuilds by
 * looking up the dialog fragment by tag. Login outcomes clear the flag and then retry or cancel
 * the stored access.
 */
package ru.pelraro.logic.content;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.FolderLoginListener;
import ru.pelraro.ui.FolderPasswordDialog;

public class FolderAccessProcessor extends AccessProcessor<FolderAccessProcessor.Host> implements FolderLoginListener {

    private static final long serialVersionUID = -6007505521869035699L;
    /**
     * Not serialized; setHost recomputes it from the host's fragments after restore.
     */
    private transient boolean passwordDialogShown;

    @Override
    public void setHost(Host host) {
        // Uses the host passed in rather than getHost(), because the superclass has not stored it
        // yet.
        passwordDialogShown = findPasswordDialog(host) != null;
        super.setHost(host);
    }

    /**
     * The callback is always marked denied and stored for a later retry or cancel. Dialog handling
     * runs only for a known folder while no dialog is up; in that case onAccessResolveFailed is
     * reported whether the dialog was shown or access was retried.
     */
    public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder deniedFolder) {
        callBack.onAccessDenied();
        addAccessCallback(callBack);
        if (deniedFolder != null && !passwordDialogShown) {
            if (isStateGoodEnoughForProblemResolve()) {
                showPasswordDialog(deniedFolder);
            } else {
                retryAccess();
            }
            getHost().onAccessResolveFailed();
        }
    }

    private void showPasswordDialog(MailBoxFolder folder) {
        // Dismissing first keeps at most one dialog under the tag shared with findPasswordDialog.
        dismissPasswordDialog();
        passwordDialogShown = true;
        FolderPasswordDialog fragment = FolderPasswordDialog.newInstance(folder);
        getHost().showFragment(fragment, "FolderPassword");
    }

    private void dismissPasswordDialog() {
        final DialogFragment passwordDialog = findPasswordDialog(getHost());
        if (passwordDialog != null) {
            passwordDialogShown = false;
            passwordDialog.dismissAllowingStateLoss();
        }
    }

    private DialogFragment findPasswordDialog(Host host) {
        // A null host yields null; the fragment found under the tag is cast to DialogFragment.
        return host != null ? (DialogFragment) host.findFragment("FolderPassword") : null;
    }

    @Override
    protected boolean isStateGoodEnoughForProblemResolve() {
        return super.isStateGoodEnoughForProblemResolve() && getHost().isHostResumed();
    }

    @Override
    public void clear() {
        super.clear();
        dismissPasswordDialog();
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        passwordDialogShown = false;
        cancelAccess();
    }

    @Override
    public void onFolderLoginCompleted(MailBoxFolder deltaFolder) {
        // Leaves the flag set; onFolderRefreshed or onFolderLoginDenied clears it and retries.
        getHost().showFolderLogin(deltaFolder);
    }

    public void onFolderRefreshed(MailBoxFolder deltaFolder) {
        passwordDialogShown = false;
        retryAccess();
    }

    @Override
    public void onFolderLoginDenied() {
        passwordDialogShown = false;
        retryAccess();
    }

    public interface Host {
        Fragment findFragment(String tag);

        void showFragment(Fragment fragment, String tag);

        void showFolderLogin(MailBoxFolder folder);

        void onAccessResolveFailed();

        boolean isHostResumed();
    }
}
