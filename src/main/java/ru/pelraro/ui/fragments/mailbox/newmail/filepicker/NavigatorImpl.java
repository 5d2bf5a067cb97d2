/*
 * Turns attachment choices into launches. Each choice method hands the PickerResultListener a
 * PickerCompletion whose onComplete opens the gallery browser, camera, file browser, another app's
 * content picker, the cloud app or the money transfer form, and every choice except showEmptyState
 * also logs an analytics event. onResult instead forwards a returned Intent with no completion.
 * Gallery and file browser launches run as permission-check events through the fragment's
 * accessor, whose base access must succeed before the activity starts; the other launches call the
 * fragment directly.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment;
import ru.pelraro.ui.fragments.mailbox.WriteExternalStoragePermissionCheckEvent;
import ru.pelraro.ui.fragments.settings.AccountAvatarAndNameFragment;
import ru.pelraro.ui.fragments.settings.AvatarSelectionListener;
import ru.pelraro.ui.fragments.settings.GetPhotoFromCamera;
import ru.pelraro.ui.mediabrowser.MediaBrowserActivity;
import ru.pelraro.ui.webview.AttachMoneyActivity;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

public class NavigatorImpl implements Navigator {

    private final MailboxBaseFragment fragment;
    /**
     * Receives every choice and result: each choice call passes a null Intent, and onResult passes
     * a null completion.
     */
    private final PickerResultListener filePicker;

    public NavigatorImpl(MailboxBaseFragment fragment, PickerResultListener filePicker) {
        this.fragment = fragment;
        this.filePicker = filePicker;
    }

    @Override
    @Analytics
    public void onSerializableResult(Serializable results) {
        // The completion is delivered before the event is logged, and the log is written only when
        // the context is not an AnalyticsContext; the methods below share this order and rule.
        filePicker.deliverResult(null, new GalleryAction(results));
        // The Serializable passed in reaches the media browser as its EXT_SELECTED_ITEMS extra.
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Gallery"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("EditMessage_Attach_Action", params);
        }
    }

    @Override
    @Analytics
    public void onCancel() {
        filePicker.deliverResult(null, new CameraAction());
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Camera"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("EditMessage_Attach_Action", params);
        }
    }

    @Override
    @Analytics
    public void showProgress() {
        filePicker.deliverResult(null, new FileBrowserAction());
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("File"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("EditMessage_Attach_Action", params);
        }
    }

    @Override
    @Analytics
    public void hideProgress() {
        filePicker.deliverResult(null, new ExternalAppAction());
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("OpenExternal"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("EditMessage_Attach_Action", params);
        }
    }

    @Override
    @Analytics
    public void onFileSelected(String moneyParams, String moneyRates) {
        filePicker.deliverResult(null, new MoneyTransferAction(moneyParams, moneyRates));
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Open"));
        params.put("Mail", String.valueOf(moneyRates));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("MoneyTransfer_WebForm_Action", params);
        }
    }

    @Override
    public void showEmptyState() {
        filePicker.deliverResult(null, new CloudAttachAction());
    }

    @Override
    public void onResult(@Nullable Intent data) {
        filePicker.deliverResult(data, null);
    }

    Context getContext() {
        return fragment.getContext();
    }

    @NonNull
    private Intent createGetContentIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT, null)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*");
    }

    /**
     * Permission-check event that opens the media browser with the given selection under
     * RequestCode.GET_ATTACH_FROM_GALLERY_BROWSER.
     */
    private static class OpenGalleryBrowserEvent extends WriteExternalStoragePermissionCheckEvent<MailboxBaseFragment, EmptyHolder> {

        private Serializable mExtras;

        private OpenGalleryBrowserEvent(MailboxBaseFragment fragment, Serializable extras) {
            super(fragment);
            mExtras = extras;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // If the base access throws AccessibilityException, the browser is not started and
            // onEventComplete is not called.
            super.access(holder);
            Intent intent = new Intent(getAppContextOrThrow(), MediaBrowserActivity.class);
            intent.putExtra("EXT_SELECTED_ITEMS", mExtras);
            getOwnerOrThrow().startActivityForRequest(intent, RequestCode.GET_ATTACH_FROM_GALLERY_BROWSER);
            // The event is marked done only after the activity has been requested.
            onEventComplete();
        }

        @Override
        @NonNull
        protected EmptyHolder getCallHandler(@NonNull MailboxBaseFragment application) {
            return new EmptyHolder();
        }
    }

    private static class OpenFileBrowserEvent extends WriteExternalStoragePermissionCheckEvent<MailboxBaseFragment, EmptyHolder> {

        protected OpenFileBrowserEvent(MailboxBaseFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            super.access(holder);
            // Follows the same order as the gallery event: base access, then the launch, then
            // onEventComplete.
            final Intent intent = new Intent(getAppContextOrThrow(), MailFileBrowserActivity.class).putExtra("extra_only_folder", false);
            getOwnerOrThrow().startActivityForRequest(intent, RequestCode.GET_ATTACH_FROM_FILE_BROWSER);
            onEventComplete();
        }

        @Override
        @NonNull
        protected EmptyHolder getCallHandler(@NonNull MailboxBaseFragment fragment) {
            return new EmptyHolder();
        }
    }

    private class GalleryAction implements PickerResultListener.PickerCompletion {
        private Serializable serializable;

        public GalleryAction(Serializable serializable) {
            this.serializable = serializable;
        }

        @Override
        public void onComplete() {
            fragment.getAccessProvider().execute(new OpenGalleryBrowserEvent(fragment, serializable));
        }
    }

    private class CameraAction implements PickerResultListener.PickerCompletion {
        @Override
        public void onComplete() {
            boolean frontCameraAvailable = AccountAvatarAndNameFragment.isFrontCameraAvailable(getContext());
            // The fragment must implement AvatarSelectionListener or this cast throws
            // ClassCastException; whether a front camera exists is passed to GetPhotoFromCamera.
            new GetPhotoFromCamera(frontCameraAvailable).getPhoto(fragment, (AvatarSelectionListener) fragment);
        }
    }

    private class FileBrowserAction implements PickerResultListener.PickerCompletion {
        @Override
        public void onComplete() {
            fragment.getAccessProvider().execute(new OpenFileBrowserEvent(fragment));
        }
    }

    private class ExternalAppAction implements PickerResultListener.PickerCompletion {
        @Override
        public void onComplete() {
            Intent intent = createGetContentIntent();
            fragment.startActivityForRequest(intent, RequestCode.GET_ATTACH_FROM_ANOTHER_APP);
        }
    }

    private class CloudAttachAction implements PickerResultListener.PickerCompletion {
        @Override
        public void onComplete() {
            launchCloudPicker();
        }

        /**
         * Narrows the content request to the cloud app's package and allows several files; if no
         * component in that package resolves, it opens the cloud link instead.
         */
        private void launchCloudPicker() {
            Intent intent = createGetContentIntent();
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setPackage(fragment.getResources().getString(R.string.cloud_package_name));
            final ComponentName component = PackageSafeUtils.from(getContext())
                    .resolveComponent(intent).withDefault(null).get();
            if (component == null) {
                openCloudLink();
            } else {
                fragment.startActivityForRequest(intent, RequestCode.GET_ATTACH_FROM_CLOUD);
            }
        }

        private void openCloudLink() {
            final String cloudLink = fragment.getResources().getString(R.string.cloud_link);
            final String cloudPackage = fragment.getResources().getString(R.string.cloud_package_name);
            // Hands the cloud link and the cloud package name to the external app helper.
            CommonDataManager.getInstance(getContext())
                    .getExternalAppHelper()
                    .withLink(cloudLink)
                    .open(cloudPackage);
        }
    }

    private class MoneyTransferAction implements PickerResultListener.PickerCompletion {

        /**
         * Login and money result are passed unchanged as AttachMoneyActivity extras.
         */
        private final String accountLogin;
        private String moneyResult;

        private MoneyTransferAction(String accountLogin, String moneyResult) {

            this.accountLogin = accountLogin;
            this.moneyResult = moneyResult;
        }

        @Override
        public void onComplete() {
            final Intent intent = new Intent(getContext(), AttachMoneyActivity.class);
            intent.putExtra("account_login", accountLogin);
            intent.putExtra("money_result", moneyResult);

            fragment.startActivityForRequest(intent, RequestCode.ATTACH_MONEY);
        }
    }
}
