/*
 * Base progress dialog that saves a set of attachments to cloud storage and reports how it went.
 * performAction hands the attachments from getAttaches to the data manager in a
 * SaveAttachmentsToCloudEvent. The event's call handler then drives one of three outcomes on this
 * dialog: a snackbar with a "view" action after an upload, a reporter message when storage is
 * full, or a cancel result flagged for retry. Each outcome sends a result code and dismisses the
 * dialog. Subclasses supply the attachments, the snackbar text and duration, and the container
 * that hosts the snackbar when the activity cannot show it.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.my.mail.R;

import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.SnackbarHelper;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.util.reporter.DefaultAppReporter;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

public abstract class SaveToCloudBaseProgress extends ActionResultDialog {

    protected SaveToCloudBaseProgress() {}

    @Override
    protected void performAction() {
        // The collection returned here is the one uploaded; getAttaches is called again later only
        // to count attachments in showCloudFullMessage.
        getAccessProvider().execute(new SaveAttachmentsToCloudEvent(this, getAttaches()));
    }

    private void showCloudFullMessage() {
        // The plural form is chosen from the attachment count, so for example a single attachment
        // selects the "one" quantity text and several select the "other" text.
        final String message = getResources().getQuantityText(R.plurals.cloud_mail_ru_is_full,
                getAttaches().size()).toString();
        // The storage-full case goes through the app reporter rather than a snackbar.
        DefaultAppReporter.from(getContext()).createBuilder()
                .setMessage(message)
                .send();
    }

    private void showUploadResult(List<String> folderIds, String accountName) {
        FragmentActivity activity = getActivity();
        // Uses the activity rather than this dialog as context, because the callback dismisses the
        // dialog right after this method returns.
        CloudLinkClickListener cloudLinkClickListener = new CloudLinkClickListener(accountName, activity);
        SnackbarMessage snackbarMessage = new SnackbarMessage()
                .setMessage(getResultMessage(folderIds, accountName))
                .setDuration(getSnackbarDuration(folderIds))
                .setAction(getString(R.string.view), cloudLinkClickListener);

        // An activity implementing FolderLoginListener shows the snackbar itself; otherwise
        // SnackbarHelper shows it for this fragment in the container from getContainerId.
        if (activity instanceof FolderLoginListener) {
            ((FolderLoginListener) activity).showSnackbar(snackbarMessage);
        } else {
            SnackbarHelper.forFragment(this, getContainerId()).show(snackbarMessage);
        }
    }

    /**
     * Subclasses derive the snackbar duration and text from the folder ids passed back by the
     * upload.
     */
    protected abstract int getSnackbarDuration(List<String> folderIds);

    protected abstract String getResultMessage(List<String> folderIds, String accountName);

    /**
     * Read when the upload starts and again when the storage-full message counts attachments.
     */
    protected abstract Collection<Attach> getAttaches();

    @IdRes
    protected abstract int getContainerId();

    /**
     * Click handler for the snackbar's "view" action. It opens the cloud app at a folder URI when
     * that app has a launch intent, and otherwise falls back to openCloudStore.
     */
    private static class CloudLinkClickListener implements View.OnClickListener {

        /**
         * Appended as the folder path segment of the URI built in openCloudApp.
         */
        private final String folderId;
        /**
         * Every resource lookup and activity start in this listener goes through this context.
         */
        private final Context context;

        public CloudLinkClickListener(String folderId, Context context) {
            this.folderId = folderId;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            if (isCloudAppInstalled()) {
                openCloudApp();
            } else {
                openCloudStore();
            }
        }

        /**
         * Opens the cloud_link resource in the app of the cloud_package_name resource when it is
         * installed, otherwise in whatever app takes the link.
         */
        private void openCloudStore() {
            String cloudLinkAction = getContext().getResources().getString(R.string.cloud_link);
            String cloudPackage = getContext().getResources().getString(R.string.cloud_package_name);
            CommonDataManager.getInstance(getContext()).getExternalAppHelper().withLink(cloudLinkAction).open(cloudPackage);
        }

        private void openCloudApp() {

            Intent intent = new Intent();
            // The account query parameter is the main profile's login.
            Uri openFolderUri = buildFolderUri(CommonDataManager.getInstance(getContext())
                    .getMainProfile().getProfile().getLogin(), folderId);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setPackage("ru.pelraro.cloud");
            intent.setData(openFolderUri);
            // A launch intent alone does not show that the app handles this folder URI. The
            // explicit intent is therefore resolved first, and openCloudStore is used when nothing
            // matches.
            if (PackageSafeUtils.from(getContext()).resolveComponent(intent).withDefault(null).get() == null) {
                openCloudStore();
            } else {
                getContext().startActivity(intent);
            }
        }

        private static Uri buildFolderUri(String userEmail, String folderUid) {
            return new Uri.Builder()
                    .scheme("content")
                    .authority("ru.pelraro.cloud.filestructure")
                    .appendPath("openfolder")
                    .appendPath(folderUid)
                    .appendQueryParameter("account", userEmail)
                    .build();
        }

        private boolean isCloudAppInstalled() {
            // A non-null launch intent for the package counts as installed; a lookup that yields
            // nothing is turned into null here and counts as not installed.
            Intent intent = PackageSafeUtils.from(getContext()).getLaunchIntent("ru.pelraro.cloud").withDefault(null).get();
            if (intent != null) {
                return true;
            } else {
                return false;
            }
        }

        private Context getContext() {
            return context;
        }
    }

    /**
     * Carries the attachments to the data manager, and its call handler maps the three upload
     * outcomes back onto the owning dialog.
     */
    private static class SaveAttachmentsToCloudEvent extends FragmentAccessEvent<SaveToCloudBaseProgress, MailContentApi.ThreadCallback> {

        private static final long serialVersionUID = -8745089087503422957L;

        private final Collection<Attach> mAttaches;

        protected SaveAttachmentsToCloudEvent(SaveToCloudBaseProgress progress, Collection<Attach> attaches) {
            super(progress);
            mAttaches = attaches;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
            // The event passes itself along with the attachments, so the upload's outcome returns
            // through getCallHandler.
            getDataManagerOrThrow().saveAttachmentsToCloud(accessCallBack, this, mAttaches);
        }

        @NonNull
        @Override
        protected MailContentApi.ThreadCallback getCallHandler(@NonNull final SaveToCloudBaseProgress progress) {
            return new MailContentApi.ThreadCallback() {
                @Override
                public void onUploadResult(List<String> folderIds, String accountName) {
                    // The snackbar is built before dismissal, while the dialog can still reach its
                    // activity and string resources.
                    progress.showUploadResult(folderIds, accountName);
                    progress.sendResultCode(Activity.RESULT_OK);
                    progress.dismissAllowingStateLoss();
                }

                @Override
                public void onCloudFull() {
                    // Storage full reports RESULT_CANCELED without the retry extra, which is how a
                    // receiver can tell it apart from onRetry.
                    progress.showCloudFullMessage();
                    progress.sendResultCode(Activity.RESULT_CANCELED);
                    progress.dismissAllowingStateLoss();
                }

                @Override
                public void onRetry() {
                    // Also RESULT_CANCELED, but with the "retry" extra set to true.
                    progress.sendResult(Activity.RESULT_CANCELED, new Intent().putExtra("retry", true));
                    progress.dismissAllowingStateLoss();
                }
            };
        }
    }
}
