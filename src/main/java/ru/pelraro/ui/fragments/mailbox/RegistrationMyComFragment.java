/*
 * Runs the phone-based registration screen inside RegistrationPhoneActivity. It collects first
 * name, last name and the local part of an email address, and can take an optional avatar. The
 * avatar comes from the camera, a gallery browser or another app, always passes through
 * CropAvatarActivity, and is decoded here for preview. The Next button runs
 * RegistrationByPhoneCmd; a successful result is handed to the host activity. The host later calls
 * finishRegistration, which stores the phone number on the new account and may upload the cropped
 * avatar; a failed upload turns the Next button into a retry. While registration is unfinished,
 * onPause schedules the entered fields for restoration through SessionRestoreHelper.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;
import com.my.tracker.MyTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.AuthUtil;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.cmd.server.ChangeAvatarCommand;
import ru.pelraro.imageloader.BaseBitmapDownloadedCallback;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PermissionAccess;
import ru.pelraro.logic.content.ProgressDetachable;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.navigation.restoreauth.MyComRegisterParams;
import ru.pelraro.logic.navigation.restoreauth.ReturnParams;
import ru.pelraro.logic.navigation.restoreauth.SessionRestoreHelper;
import ru.pelraro.mailbox.cmd.Cancellable;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandCompleteListener;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.registration.RegFlowAnalytics;
import ru.pelraro.registration.request.CheckEmailCmd;
import ru.pelraro.registration.request.GetAltEmailByNameCmd;
import ru.pelraro.registration.request.RegistrationByPhoneCmd;
import ru.pelraro.registration.ui.AbstractRegistrationFragment;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.BaseRegistrationConfirmActivity;
import ru.pelraro.registration.ui.ErrorValue;
import ru.pelraro.registration.ui.RegistrationResultImpl;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.ui.CropAvatarActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.settings.AccountAvatarAndNameFragment;
import ru.pelraro.ui.fragments.settings.AvatarSelectionListener;
import ru.pelraro.ui.fragments.settings.ChoosePhotoActions;
import ru.pelraro.ui.fragments.settings.ChoosePhotoDialog;
import ru.pelraro.ui.registration.RegistrationPhoneActivity;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.util.AvatarJwsHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.utils.resize.FileInputStreamWrapper;
import ru.pelraro.utils.resize.InputStreamWrapper;
import ru.pelraro.utils.resize.UriInputStreamWrapper;

@LogConfig(logLevel = Level.V, logTag = "RegistrationMyComFragment")
public class RegistrationMyComFragment extends AbstractRegistrationFragment implements AvatarSelectionListener {

    /**
     * Also used by the nested ProgressHandler to log avatar upload progress.
     */
    private static final Log LOG = Log.getLog(RegistrationMyComFragment.class);

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    private static final String ADDED = "added";
    private static final String COMPRESSED_PATH = "compressed_path";
    private static final String SELECTED_PATH = "selected_path";

    /**
     * Set by a cast in onAttach and cleared in onDetach. Most flow methods dereference it, so they
     * must run while the fragment is attached.
     */
    private RegistrationPhoneActivity phoneActivity;

    private LoadingDialog progressDialog;
    /**
     * Output file for the camera. It is set through setPhotoFilePath before the camera starts and
     * read when TAKE_PHOTO returns.
     */
    private String selectedPath;
    /**
     * Path of the cropped image. It is assigned only after the preview decode finishes. A
     * non-empty value makes finishRegistration try an upload, and Retry reuses it.
     */
    private String compressedPath;
    private ImageView avatarView;
    /**
     * Pixel size used for both width and height when decoding or loading the avatar preview.
     */
    private int avatarSize;
    private TextView usernameView;
    private TextView lastNameView;
    private TextView emailView;
    private ChoosePhotoActions choosePhotoActions;
    /**
     * A new handler is created for each upload attempt in startAvatarUpload.
     */
    protected ProgressHandler progressHandler;
    /**
     * Set only by finishRegistration and kept across recreation. When it is restored as true,
     * onViewStateRestored puts the view into the avatar error state.
     */
    private boolean avatarAdded = false;
    private View upDividerView;
    /**
     * Becomes true once the phone registration returns OK. After that, onPause stops scheduling
     * the restore parameters.
     */
    private boolean registered = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is any other activity type.
        phoneActivity = (RegistrationPhoneActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (progressHandler != null) {
            // Tells a running upload's progress handler that the fragment is leaving its activity.
            progressHandler.onDetach();
        }
        phoneActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getResources();
        avatarSize = resources.getDimensionPixelSize(R.dimen.registration_add_account_size);

        // Only the avatar fields are restored here; the text fields are not in this bundle.
        if (savedInstanceState != null) {
            selectedPath = savedInstanceState.getString(SELECTED_PATH);
            compressedPath = savedInstanceState.getString(COMPRESSED_PATH);
            avatarAdded = savedInstanceState.getBoolean(ADDED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        View contentView = super.onCreateView(inflater, container, arguments);
        // Opens the avatar source dialog.
        contentView.findViewById(R.id.add_account_avatar).setOnClickListener(addAvatarClickListener);
        avatarView = contentView.findViewById(R.id.account_avatar);

        EditText emailView = contentView.findViewById(R.id.email);
        // Keyboard actions on the email field act like pressing Next.
        emailView.setOnEditorActionListener(editorActionListener);
        upDividerView = contentView.findViewById(R.id.up_divider1);
        // The local variable shadows the field. This assignment is what makes the field usable by
        // fillFieldsFromParams and saveRegistrationParams.
        this.emailView = emailView;
        usernameView = (TextView) contentView.findViewById(R.id.username);
        lastNameView = (TextView) contentView.findViewById(R.id.last_name);

        fillFieldsFromParams();
        return contentView;
    }

    /**
     * When the activity intent carries MyComRegisterParams, such as those scheduled by
     * saveRegistrationParams, it copies them into the fields. Any other ReturnParams type, or a
     * null activity, leaves the fields untouched.
     */
    private void fillFieldsFromParams() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ReturnParams params = ReturnParams.fromIntent(activity.getIntent());
            if (params instanceof MyComRegisterParams) {
                MyComRegisterParams regParams = (MyComRegisterParams) params;
                emailView.setText(regParams.getEmail());
                usernameView.setText(regParams.getFirstName());
                lastNameView.setText(regParams.getLastName());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = getContext();
        // Both checks are needed because saveRegistrationParams reads the text views, which exist
        // only while the view does.
        if (context != null && getView() != null) {
            // keep the entered data so an unfinished registration can be restored later
            if (!registered) {
                saveRegistrationParams(context);
            }
        }
    }

    /**
     * Captures the current field text, the phone token from the intent and whether a "com.my.mail"
     * account already exists, then schedules them as the return target.
     */
    private void saveRegistrationParams(Context context) {
        SessionRestoreHelper helper = new SessionRestoreHelper(context);
        helper.scheduleReturn(new MyComRegisterParams(emailView.getText().toString(),
                usernameView.getText().toString(),
                lastNameView.getText().toString(),
                getPhoneToken(),
                AuthUtil.hasAccountsOfType(context, "com.my.mail")));
    }

    @Override
    protected String getAgreementUrl() {
        String agreementUrl = ConfigurationProvider.getProvider(getContext()).getConfiguration().getAgreementUrl();
        // A configured agreement URL wins; a null or empty value falls back to the superclass URL.
        return TextUtils.isEmpty(agreementUrl) ? super.getAgreementUrl() : agreementUrl;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With safety verification on, a JWS is requested through AvatarJwsHelper each time the
        // view is created.
        if (ConfigurationProvider.getProvider(getContext()).getConfiguration().isSafetyVerificationEnabled()) {
            clearAvatarData();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Reloads the cropped image into avatarView at avatarSize by avatarSize and relabels the
        // avatar button. The error state is shown whenever avatarAdded is true, even if
        // compressedPath is null.
        if (avatarAdded) {
            if (compressedPath != null) {
                Context context = getContext();
                ImageLoaderRepository imageLoaderRepository =
                        Locator.from(context).locate(ImageLoaderRepository.class);
                imageLoaderRepository.getDefaultLoader()
                        .saveImage(compressedPath, new BaseBitmapDownloadedCallback(avatarView),
                                avatarSize, avatarSize, getActivity());

                updateAvatarButtonText();
            }
            showAvatarErrorState();
        }
    }

    /**
     * Removes "@" plus the main domain from every suggestion, because getDomain supplies the
     * domain separately. For example, "ivan@" followed by the main domain becomes "ivan", while
     * addresses on other domains pass through unchanged.
     */
    @Override
    protected void setEmailSuggestions(List<String> emails) {
        List<String> filtered = new ArrayList<String>();
        for (String email : emails) {
            filtered.add(email.replace(
                    "@" + getString(R.string.main_domain),
                    ""
            ));
        }
        super.setEmailSuggestions(filtered);
    }

    @Override
    protected String getDomain() {
        return getString(R.string.main_domain);
    }

    private void showAvatarPrepareDialog() {
        // Kept in a field so the decode callback in uploadAvatar can dismiss it.
        progressDialog = LoadingDialog
                .show(getActivity(), "", getString(R.string.registration_avatar_prepare));
    }

    /**
     * Results other than RESULT_OK are ignored. Every photo source leads to startCrop, and the
     * crop result leads to uploadAvatar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.TAKE_PHOTO.id()) {
                onFileSelected(selectedPath);
            } else if (requestCode == RequestCode.FILE_FROM_ANOTHER_APP.id()) {
                // Shared content is resolved by AccountAvatarAndNameFragment, which reports back
                // through this fragment's AvatarSelectionListener methods.
                AccountAvatarAndNameFragment.handleShareAttachments(data, getActivity(), this);
            } else if (requestCode == RequestCode.FILE_FROM_GALLERY_BROWSER.id()) {
                // Only the first element the HashSet iterator yields is used, so with several
                // files the one picked is unspecified. A missing or empty set does nothing.
                HashSet<String> filesPath = (HashSet<String>) data.getSerializableExtra("EXT_FILE_SET");
                if (filesPath != null && filesPath.size() > 0) {
                    onFileSelected(filesPath.iterator().next());
                }
            } else if (requestCode == RequestCode.SELECT_AVATAR_SOURCE.id()) {
                // Stored so the same action can run again after storage permission is granted.
                choosePhotoActions = (ChoosePhotoActions)data.getSerializableExtra("extra_item_click_action");
                takePhotoWithPermission();
            } else if (requestCode == RequestCode.CROP_AVATAR.id()) {
                uploadAvatar(data.getStringExtra("extra_file_path"));
            }
        }
    }

    /**
     * Runs the chosen photo action. A PermissionException leads to a request for write-storage
     * permission, and onRequestPermissionsResult calls this method again once it is granted. With
     * no stored action it does nothing.
     */
    private void takePhotoWithPermission() {
        try {
            if (choosePhotoActions != null) {
                choosePhotoActions.takePhoto(this, this);
            }
        } catch (PermissionAccess.PermissionException e) {
            List<Permission> permissions = new ArrayList<Permission>();
            permissions.add(Permission.WRITE_EXTERNAL_STORAGE);
            requestPermissions(Permission.permissionsToNames(getActivity(), permissions),
                    RequestCode.GET_EXTERNAL_STORAGE_PERMISSION.id());
        }
    }

    @Override
    public void onRequestPermissionsResult(int resultCode, String[] permissions, int[] grantedResults) {
        super.onRequestPermissionsResult(resultCode, permissions, grantedResults);
        // An interrupted request delivers empty arrays and is ignored.
        if (permissions.length == 0 || grantedResults.length == 0) {
            return;
        }
        // Only the single write-storage permission is ever requested here, so any other result is
        // treated as an illegal state.
        if ((permissions.length != 1) || (!Permission.WRITE_EXTERNAL_STORAGE.getName()
                .equals(permissions[0]))) {
            throw new IllegalStateException("Expected: Permission.WRITE_EXTERNAL_STORAGE, but was: "
                    + TextUtils.join(",", permissions));
        }
        // A denied permission ends the flow silently.
        if (grantedResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhotoWithPermission();
        }
    }

    @Override
    @Analytics
    protected void processNextButtonClicked() {
        // On OK the progress stays up and onPhoneRegistered hands control to the host; only the
        // other outcomes stop it here.
        startProgress();
        // The JWS must be attached to the account data before the command below copies it.
        prepareAccountData();
        final RegistrationByPhoneCmd cmd = new RegistrationByPhoneCmd(getActivity(),
                getAccountData(), getPhoneToken());
        final CommandResultFuture<CommandStatus<?>> cancellable = cmd.execute(RequestArbiter.getInstance(getContext().getApplicationContext()));
        cancellable.observe(Dispatchers.mainThreadExecutor(), new CommandCallback<CommandStatus<?>>() {
            @Override
            public void onComplete() {
                // If the fragment was detached, the result is dropped and the progress is not
                // stopped here.
                if (!isAdded()) {
                    return;
                }
                final CommandStatus status = cmd.getResult();

                if (status instanceof CommandStatus.OK) {
                    onPhoneRegistered(cmd);
                } else {
                    stopProgress();
                    // An ERROR whose data is a non-empty ErrorValue list shows those field errors.
                    // A null or empty list, or any other status, shows the generic error.
                    if (status instanceof CommandStatus.ERROR) {
                        incServerErrorsCount();
                        final List<ErrorValue> errors = (List<ErrorValue>) status.getData();
                        if (errors != null && !errors.isEmpty()) {
                            showResErrors(errors);
                        } else {
                            showUnknownError();
                        }
                    } else {
                        showUnknownError();
                    }
                }
            }
        });
        // This block repeats in every analytics method: the event is logged through the activity
        // only while the fragment is added; otherwise an AnalyticsContext is chosen and logging is
        // skipped.
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Action", String.valueOf("LocalChecksPassed"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Registration_View", params);
        }
    }

    /**
     * Takes the stored JWS into the account data and clears the helper. With safety verification
     * on, it then requests another JWS through clearAvatarData.
     */
    protected void prepareAccountData() {
        AvatarJwsHelper helper = AvatarJwsHelper.from(getContext());
        final String jws = helper.getJws();
        getAccountData().setJwsVerification(jws);
        helper.clear();
        if (ConfigurationProvider.getProvider(getContext()).getConfiguration().isSafetyVerificationEnabled()) {
            clearAvatarData();
        }
    }

    /**
     * Only asks AvatarJwsHelper to request a JWS for the current context.
     */
    private void clearAvatarData() {
        AvatarJwsHelper helper = AvatarJwsHelper.from(getContext());
        helper.requestJws(getContext());
    }

    @Analytics
    private void onPhoneRegistered(final RegistrationByPhoneCmd cmd) {
        registered = true;
        // Assumes an OK status always carries a CookieResult; any other data type throws
        // ClassCastException.
        final AuthorizeRequestCommand.CookieResult result =
                (AuthorizeRequestCommand.CookieResult) cmd.getResult().getData();

        final AccountData accountData = getAccountData();
        accountData.setPassword(result.getPassword());
        accountData.setPhone(getPhoneFromIntent());
        phoneActivity.onAccountRegistered(new RegistrationResultImpl(result),
                accountData, Authenticator.Type.SMS.toString(), RegFlowAnalytics.PHONE);
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Result", String.valueOf("Success"));
        params.put("LocalErrorsCount", String.valueOf(getLocalErrorsCount()));
        params.put("ServerErrorsCount", String.valueOf(getServerErrorsCount()));
        params.put("NextButtonClicksCount", String.valueOf(getNextButtonClicksCount()));
        params.put("HasNameErrors", String.valueOf(hasNameErrors()));
        params.put("HasSecondNameErrors", String.valueOf(hasSecondNameErrors()));
        params.put("SuggestedEmailClicked", String.valueOf(isSuggestedEmailClicked()));
        params.put("SuggestedEmailUsed", String.valueOf(isSuggestedEmailUsed()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("RegistrationMycom_Result", params);
        }
    }

    @Override
    protected CheckEmailCmd<CheckEmailCmd.Params> getCheckEmailCmd() {
        // Email checks are sent with the current account data plus the phone token.
        CheckEmailCmd.Params params = new CheckEmailCmd.Params(getAccountData(), getPhoneToken());
        return new CheckEmailCmd<>(getActivity(), params);
    }

    @Analytics
    @Override
    protected void processError(ErrorValue error) {
        // The superclass displays the error; only the analytics event is added here.
        super.processError(error);
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Error", String.valueOf(error));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("RegistrationMycom_Error", params);
        }
    }

    @Override
    protected GetAltEmailByNameCmd<GetAltEmailByNameCmd.Params> getGetAltEmailByNameCmd() {
        // Built the same way as the email check, from account data and phone token.
        GetAltEmailByNameCmd.Params params = new GetAltEmailByNameCmd.Params(getAccountData(),
                getPhoneToken());
        return new GetAltEmailByNameCmd<GetAltEmailByNameCmd.Params>(getActivity(), params);
    }

    private final TextView.OnEditorActionListener editorActionListener =
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // UNSPECIFIED is 0, the same value as EditorInfo.IME_NULL, which arrives for a
                    // hardware Enter key. Returning true consumes the action.
                    if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED) || (actionId ==
                            EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                        onNextButtonClicked();
                        return true;
                    }
                    return false;
                }
            };

    @Analytics
    protected void showUnknownError() {
        // Shows the generic message and then logs an "Unknown" error event.
        AppReporter.from(getContext()).createBuilder().withMessage(R.string.unknown_error).show3();
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Error", String.valueOf("Unknown"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("RegistrationMycom_Error", params);
        }
    }

    @Override
    public void onFileSelected(String path) {
        // The camera, gallery and share routes all end here or in onUriSelected, and both go to
        // cropping.
        startCrop(new FileInputStreamWrapper(path));
    }

    @Override
    public void onUriSelected(String uri, long fileSize) {
        startCrop(new UriInputStreamWrapper(uri, fileSize));
    }

    /**
     * The wrapper travels as an intent extra. The crop activity answers with CROP_AVATAR and an
     * "extra_file_path" result.
     */
    private void startCrop(InputStreamWrapper initData) {
        Intent intent = new Intent(getActivity(), CropAvatarActivity.class);
        intent.putExtra("extra_input_stream_wrapper", initData);
        startActivityForResult(intent, RequestCode.CROP_AVATAR.id());
    }

    /**
     * Decodes the cropped file for preview only; the server upload happens later in
     * startAvatarUpload. The path becomes compressedPath only after the decode completes.
     */
    private void uploadAvatar(final String path) {
        if (!isAdded()) {
            return;
        }

        showAvatarPrepareDialog();

        final Context appContext = getActivity().getApplicationContext();
        final RequestArbiter arbiter = RequestArbiter.getInstance(appContext);
        final BitmapDecodeCommand command = new BitmapDecodeCommand(appContext, new BitmapDecodeCommand.Params(avatarSize, path));
        command.execute(arbiter).observe(Dispatchers.mainThreadExecutor(), new CommandCallback<BitmapDecodeCommand.Result>() {
            @Override
            public void onComplete() {
                // The result is ignored once the fragment or its view is gone.
                if (!isAdded() || getView() == null) {
                    return;
                }
                // The dialog comes from showAvatarPrepareDialog, called just before the command
                // ran.
                RegistrationMyComFragment.this.progressDialog.dismiss();
                RegistrationMyComFragment.this.compressedPath = path;
                RegistrationMyComFragment.this.avatarView.setImageBitmap(((BitmapDecodeCommand.Result) command.getResult()).getBitmap());
                updateAvatarButtonText();
            }
        });
    }

    /**
     * Needs the view to exist, since getView is dereferenced directly.
     */
    private void updateAvatarButtonText() {
        Button avatarButton = (Button) getView().findViewById(R.id.account_avatar_text_button);
        avatarButton.setText(R.string.edit_avatar);
    }

    @Analytics
    private void showAvatarSourceDialog() {
        // The offered actions depend on whether any camera and a front camera are available. The
        // chosen action returns as SELECT_AVATAR_SOURCE in onActivityResult.
        final ChoosePhotoDialog dialog = ChoosePhotoDialog.newInstance(R.string.mapp_choose_photo, null,
                ChoosePhotoActions.getActions(AccountAvatarAndNameFragment.isCameraAvailable((Context)getActivity()),
                        AccountAvatarAndNameFragment.isFrontCameraAvailable((Context)getActivity())));
        dialog.setTarget(this, RequestCode.SELECT_AVATAR_SOURCE);
        // commitAllowingStateLoss lets the dialog be added even after state has been saved, at the
        // cost of the transaction not being restored.
        getFragmentManager().beginTransaction().add(dialog, "TAG_SELECT_AVATAR_SOURCE").commitAllowingStateLoss();
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Action", String.valueOf("AddAvatar"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("RegistrationMycom_Action", params);
        }
    }

    @Override
    public void setPhotoFilePath(String path) {
        selectedPath = path;
    }

    private final View.OnClickListener addAvatarClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAvatarSourceDialog();
                }
            };

    @Override
    public void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);
        args.putString(SELECTED_PATH, selectedPath);
        args.putString(COMPRESSED_PATH, compressedPath);
        args.putBoolean(ADDED, avatarAdded);
    }

    @Override
    protected void putExtrasInConfirmationIntent(Intent intent) {
        super.putExtrasInConfirmationIntent(intent);
        // Passes the cropped avatar path, which may be null, on to the confirmation screen.
        intent.putExtra("avatar_path", compressedPath);
    }

    @Nullable
    private String getPhoneFromIntent() {
        Activity activity = getActivity();
        final String phoneNumber =
                activity == null ? null : activity.getIntent().getExtras().getString("sms_phone");
        return phoneNumber;
    }


    /**
     * Marks the avatar step, tracks the registration and stores the phone as "phone_number" user
     * data on the new account. With no cropped avatar, no cached token or no network, it finishes
     * the host (showing an error message in the last two cases); otherwise it starts the upload,
     * and AvatarCallback or the cancel button finishes the host.
     */
    public void finishRegistration() {
        avatarAdded = true;
        MyTracker.trackRegistrationEvent();
        String phone = getPhoneFromIntent();
        Account account = new Account(getAccountData().getEmail(), "com.my.mail");
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(getActivity().getApplicationContext());
        accountManager.setUserData(account, "phone_number", phone);
        // peekAuthToken returns only a cached token and null when none is cached; it never prompts
        // the user.
        String cloudToken = accountManager.peekAuthToken(account, "ru.pelraro");
        // the avatar can only be uploaded with a token and a network connection
        if (TextUtils.isEmpty(compressedPath)) {
            phoneActivity.finishWithResult();
        } else if (TextUtils.isEmpty(cloudToken)) {
            AppReporter.from(getContext()).createBuilder().withMessage(R.string.registration_error_avatar).show3();
            phoneActivity.finishWithResult();
        } else if (NetworkUtils.isNetworkAvailable(phoneActivity)) {
            startAvatarUpload(compressedPath);
        } else {
            AppReporter.from(getContext()).createBuilder().withMessage(R.string.registration_error_avatar_no_connection).show3();
            phoneActivity.finishWithResult();
        }
    }

    /**
     * Holds the fragment weakly so a pending upload does not keep it in memory. On completion it
     * dismisses the host progress, then either finishes the host or shows the retry state. It does
     * nothing if the fragment is gone or detached.
     */
    private static class AvatarCallback implements CommandCompleteListener {

        private final WeakReference<RegistrationMyComFragment> fragmentRef;

        public AvatarCallback(RegistrationMyComFragment context) {
            fragmentRef = new WeakReference<>(context);
        }

        @Override
        public void onCommandComplete(Command command) {
            RegistrationMyComFragment registrationMyComFragment = fragmentRef.get();
            if (registrationMyComFragment != null) {
                if (registrationMyComFragment.phoneActivity == null) {
                    return;
                }
                // Assumes changeAvatar completes with an AuthorizedCommandImpl.
                AuthorizedCommandImpl authorizedCommand = (AuthorizedCommandImpl) command;
                registrationMyComFragment.phoneActivity.dismissProgress();
                if (authorizedCommand.isResultOk()) {
                    registrationMyComFragment.phoneActivity.finishWithResult();
                } else {
                    registrationMyComFragment.showAvatarErrorState();
                }
            }

        }
    }

    /**
     * The cancel button stops the upload and finishes the host without an avatar.
     */
    private void showSavingAvatarProgress(final Cancellable cancellable) {
        phoneActivity.showProgress(getString(R.string.registration_title),
                getString(R.string.mailbox_sending_avatar),
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancellable.cancel();
                        phoneActivity.finishWithResult();
                    }
                });
    }

    /**
     * Disables the name and email inputs and the error block, and turns Next into a retry of the
     * avatar upload. It requires a non-null view.
     */
    private void showAvatarErrorState() {
        final View view = getView();
        view.findViewById(R.id.username).setEnabled(false);
        view.findViewById(R.id.last_name).setEnabled(false);
        view.findViewById(R.id.email).setEnabled(false);
        view.findViewById(R.id.email_layout).setEnabled(false);


        final View errors = view.findViewById(R.id.reg_erros);
        errors.setEnabled(false);
        errors.findViewById(R.id.linear_container).setBackgroundResource(R.drawable.login_error_bg);

        // the next button now retries the avatar upload
        final Button nextButton = (Button) view.findViewById(R.id.next);
        nextButton.setOnClickListener(retryClickListener);
        nextButton.setText(R.string.retry);

        // Existing errors are cleared before the hint is added, so the hint is the only error
        // shown.
        hideErrorContainer();
        hideErrorViews();
        addError(getString(R.string.registration_error_avatar_hint));
        showErrors();
    }

    @Override
    protected void hideErrorContainer() {
        super.hideErrorContainer();
        // The divider is visible exactly while the error container is hidden, and showErrors hides
        // it again.
        upDividerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showErrors() {
        super.showErrors();
        upDividerView.setVisibility(View.GONE);
    }

    /**
     * Retry uploads the same cropped file again.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startAvatarUpload(compressedPath);
        }
    };

    /**
     * Looks up the profile of the just-registered email and starts changeAvatar with a fresh
     * progress handler and weak callback. The cancellable result is wired to the progress dialog's
     * cancel button.
     */
    private void startAvatarUpload(final String path) {
        final CommonDataManager commonDataManager = CommonDataManager.getInstance(getActivity());

        BaseMailboxContext baseMailboxContext =
                new BaseMailboxContext(
                        commonDataManager.getProfileByLogin(getAccountData().getEmail()));

        progressHandler = new ProgressHandler(this);
        AvatarCallback avatarCallback = new AvatarCallback(this);

        final Cancellable uploadAvatarCommand = commonDataManager.changeAvatar(
                baseMailboxContext, path, progressHandler, avatarCallback);
        showSavingAvatarProgress(uploadAvatarCommand);
    }

    @Override
    protected void startProgress() {
        // The progress UI lives in the host activity, not in this fragment.
        phoneActivity.showProgress(getString(R.string.reg_dialog_text));
    }

    @Override
    protected void stopProgress() {
        phoneActivity.dismissProgress();
    }

    private String getPhoneToken() {
        // Returns null if the intent has no "phone_token"; requires an attached activity.
        return getActivity().getIntent().getStringExtra("phone_token");
    }

    public boolean isAvatarAdded() {
        return avatarAdded;
    }

    /**
     * Logs each upload progress step and forwards progress and total to the host activity. The
     * host must be a BaseRegistrationConfirmActivity, or the cast in onProgressUpdate throws.
     */
    protected static class ProgressHandler extends ProgressDetachable<RegistrationMyComFragment, ChangeAvatarCommand.Progress> {
        private static final long serialVersionUID = 5978458733746673937L;

        public ProgressHandler(RegistrationMyComFragment target) {
            super(target);
        }

        @Override
        protected void onProgressUpdate(ChangeAvatarCommand.Progress progress) {
            LOG.d("progress =" + progress.getProgress() + ", total = " + progress.getTotal());
            BaseRegistrationConfirmActivity activity = (BaseRegistrationConfirmActivity)getProgressTarget().getActivity();
            activity.updateProgress(progress.getProgress(), progress.getTotal());
        }
    }
}
