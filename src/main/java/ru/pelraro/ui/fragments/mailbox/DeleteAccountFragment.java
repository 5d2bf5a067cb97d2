/*
 * Runs a screen that deletes one mail account in stages: the user confirms in a dialog, the server
 * issues a code, the user types it, and an accepted code deletes the account and logs it out. The
 * current stage is a serializable ScreenState kept in screenState, and each state's showStage
 * toggles the shared views. That state is saved with the token, code length and wait, so a rebuilt
 * view resumes the same stage. Network calls run as FragmentAccessEvent subclasses given to the
 * access provider, and their callbacks write server values back into the fragment and choose the
 * next state.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.mail.R;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.RequestError;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.config.translation.TextViewUtils;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.BackgroundImageLoader;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ConfirmDialog;
import ru.pelraro.ui.dialogs.ProgressDialog;
import ru.pelraro.ui.dialogs.ProgressDialogFragment;
import ru.pelraro.ui.fragments.view.CounterTextView;
import ru.pelraro.ui.writemail.FeedbackActivity;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.util.reporter.AppReporter;

public class DeleteAccountFragment extends MailboxBaseFragment {

    /**
     * Read from the activity intent extra "account_login" in bindAccountInfo on every
     * onCreateView, which is why it is not saved in the bundle; it keys every request and the
     * logout.
     */
    private String accountLogin;
    /**
     * Token from the last successful code request; sent with call requests and with code
     * confirmation, and null until the first request succeeds.
     */
    private String regTokenId;
    /**
     * Number of characters the server expects in the code; while it is zero the text watcher never
     * submits.
     */
    private int codeLength;
    /**
     * Countdown length handed to infoCounterLabel.startCountdown by both waiting states.
     */
    private int codeWait;

    private AccountManager accountManager;
    private Context appContext;
    private MailContentApi mailboxManager;
    /**
     * Current stage; transitions always replace it with a new state object and then call showStage
     * on it.
     */
    private ScreenState screenState;

    private View deleteAccountView;
    private CounterTextView infoCounterLabel;
    private View codeLayout;
    private EditText codeText;
    private View deleteAccountButton;
    private View requestCallButton;
    private View contactSupportButton;
    private View requestCallView;
    private View contactSupportView;

    private TextWatcher codeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Submit the code as soon as the expected number of characters is entered
            if (codeLength > 0 && s.length() >= codeLength) {
                submitDeleteCode(s.toString());
                // Clearing fires afterTextChanged again with length 0, which fails the length
                // check, so the same code is not submitted twice and the field is empty for the
                // next try.
                s.clear();
            }
        }
    };

    /**
     * The button only opens the confirm dialog; deletion starts in onRequestResult once the dialog
     * returns RESULT_OK.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDeleteDialog();
        }
    };

    private View.OnClickListener requestCallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestCall();
        }
    };

    private View.OnClickListener contactSupportClickListener = new View.OnClickListener() {
        @Analytics
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), FeedbackActivity.class));
            ContextWrapper activity;
            // When the fragment is detached, activity becomes an AnalyticsContext and the
            // instanceof check below skips logging, so the event is logged only while attached;
            // the other analytics blocks in this class follow the same pattern.
            if (isAdded()) {
                activity = getActivity();
            } else {
                activity = new AnalyticsContext();
            }
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Action", String.valueOf("ContactSupport"));
            if (!(activity instanceof AnalyticsContext)) {
                AnalyticsLoggers.from(activity).logEvent("DeleteAccount_Action", params);
            }
        }
    };

    /**
     * When the code countdown ends, the screen moves on to offering a call request.
     */
    private CounterTextView.CountdownCallback codeWaitFinishedListener = new CounterTextView.CountdownCallback() {
        @Override
        public void onCountdownFinished() {
            screenState = new RequestCallState();
            screenState.showStage(DeleteAccountFragment.this);
        }
    };

    /**
     * When the call wait ends, the screen moves on to offering support contact.
     */
    private CounterTextView.CountdownCallback requestCallWaitFinishedListener = new CounterTextView.CountdownCallback() {
        @Override
        public void onCountdownFinished() {
            screenState = new ContactSupportState();
            screenState.showStage(DeleteAccountFragment.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mailboxManager = CommonDataManager.getInstance(getActivity());
        // Kept for navigateToLogout, which can run from the logout callback after the activity has
        // been finished.
        appContext = getActivity().getApplicationContext();
        accountManager = AccountManager.get(appContext);
    }

    @Override
    @Analytics
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The found views are cached in fields because the ScreenState classes switch their
        // visibility directly.
        View view = inflater.inflate(R.layout.delete_account_fragment, null);
        deleteAccountView = view.findViewById(R.id.delete_account_view);
        infoCounterLabel = (CounterTextView) view.findViewById(R.id.info_counter_label);
        codeLayout = view.findViewById(R.id.code_layout);
        codeText = (EditText) view.findViewById(R.id.code_text);
        requestCallView = view.findViewById(R.id.request_call_view);
        contactSupportView = view.findViewById(R.id.contact_support_view);

        deleteAccountButton = view.findViewById(R.id.delete_account_btn);
        requestCallButton = view.findViewById(R.id.request_call_button);
        contactSupportButton = view.findViewById(R.id.contact_support_button);

        setupToolbar(view);
        bindAccountInfo(view);
        setupListeners();

        BackgroundImageLoader.create(getContext(), (ImageView) view.findViewById(R.id.picture_background), R.color.main_background_color).load();

        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        // The view event is logged with no parameters.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(activity).logEvent("DeleteAccount_View", params);
        }
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onCreateView, so the views the states touch already exist; with no saved
        // bundle the screen starts at DeleteAccountState.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            screenState = new DeleteAccountState();
        }
        screenState.showStage(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in restoreState.
        outState.putSerializable("state_screen_state", screenState);
        outState.putString("state_reg_token_id", regTokenId);
        outState.putInt("state_code_length", codeLength);
        outState.putInt("state_code_wait", codeWait);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only the delete dialog is handled, and only a positive result starts deletion;
            // cancelling changes nothing.
            case DELETE_DIALOG:
                if (resultCode == Activity.RESULT_OK) {
                    deleteAccount();
                }
                break;
            default:
                break;
        }
    }

    private void restoreState(Bundle savedState) {
        screenState = (ScreenState) savedState.getSerializable("state_screen_state");
        regTokenId = savedState.getString("state_reg_token_id");
        codeLength = savedState.getInt("state_code_length");
        codeWait = savedState.getInt("state_code_wait");
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.delete_account);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    private void bindAccountInfo(View view) {
        ImageView picture = (ImageView) view.findViewById(R.id.account_avatar);

        TextView email = (TextView) view.findViewById(R.id.account_email);
        accountLogin = getActivity().getIntent().getStringExtra("account_login");
        email.setText(accountLogin);

        TextView name = (TextView) view.findViewById(R.id.account_name);
        // Both name parts missing gives an empty string, so the name row is hidden rather than
        // shown blank.
        String accountName = getUserFullName(accountLogin);
        if (TextUtils.isEmpty(accountName)) {
            name.setVisibility(View.GONE);
        } else {
            name.setText(accountName);
            name.setVisibility(View.VISIBLE);
        }

        // The account built from the login and type is used to read the stored first name, which
        // the avatar loader receives together with the image view.
        Account account = new Account(accountLogin, "com.my.mail");
        ImageLoaderRepository locator = Locator.from(getActivity()).locate(ImageLoaderRepository.class);

        locator.getAccountLoader(accountLogin)
                .display(picture,
                        accountManager.getUserData(account, "account_key_first_name"),
                        getActivity());
    }

    private void setupListeners() {
        codeText.addTextChangedListener(codeTextWatcher);
        deleteAccountButton.setOnClickListener(deleteClickListener);
        requestCallButton.setOnClickListener(requestCallClickListener);
        contactSupportButton.setOnClickListener(contactSupportClickListener);
    }

    @Analytics
    private void deleteAccount() {
        // The delete request is only issued when a network is available, but the Delete action is
        // logged either way.
        if (checkInternet(R.string.no_internet_delete_account)) {
            getAccessProvider().execute(new DeleteAccountEvent(this));
        }

        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Delete"));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(activity).logEvent("DeleteAccount_Action", params);
        }
    }

    @Analytics
    private void requestCall() {
        // As with deletion, the call request needs a network, while the RequestCall action is
        // always logged.
        if (checkInternet(R.string.no_internet_request_call)) {
            getAccessProvider().execute(new MakeCallEvent(this));
        }

        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();

        params.put("Action", String.valueOf("RequestCall"));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(activity).logEvent("DeleteAccount_Action", params);
        }
    }

    private void submitDeleteCode(String code) {
        // The text watcher has already cleared the field, so when offline the user must retype the
        // code after the message.
        if (!checkInternet(R.string.no_internet_delete_account_confirm)) {
            return;
        }

        getAccessProvider().execute(new DeleteAccountConfirmEvent(this, code));
    }

    @Analytics
    private void onDeleteAccountSuccess() {
        Toast.makeText(getActivity(), R.string.account_deleted, Toast.LENGTH_LONG).show();

        // The profile is looked up by login so the logout applies to the deleted account.
        MailboxProfile profile = mailboxManager.getProfileByLogin(accountLogin);
        mailboxManager.logout(profile, new MailContentApi.LogoutCallback() {
            @Override
            public void onLogout(MailboxProfile profile) {
                // Navigation waits for the logout callback, while the activity is finished right
                // away below without waiting for it.
                navigateToLogout();
            }
        });

        getActivity().finish();

        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("ConfirmSuccess"));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(activity).logEvent("DeleteAccount_Action", params);
        }
    }

    private void showError(RequestError error) {
        // The error code is used as the string resource for the visible message, and the error
        // message is sent only to analytics.
        reportError(error.getCode(), error.getMessage());
    }

    @Analytics
    private void reportError(int msgId, String errorText) {
        AppReporter.from(getContext()).message().text(msgId).build().show();

        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf(errorText));
        if (!(activity instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(activity).logEvent("DeleteAccount_Error", params);
        }
    }

    private boolean checkInternet(int errorTextId) {
        // Returns true when a network is available; otherwise it shows the given message and
        // returns false so the caller skips its request.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            AppReporter.from(getContext()).message().text(errorTextId).build().show();
            return false;
        }
        return true;
    }

    private void navigateToLogout() {
        Intent intent = SplashScreenActivity.createIntent(appContext);
        intent.putExtra("account_login", accountLogin);
        intent.setAction("ru.pelraro.mailapp.ACTION_LOGOUT");
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
        // removes the existing task so the splash screen becomes its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(intent);
    }

    private void showKeyboard() {
        codeText.requestFocus();
        // Focus is requested first, and showing the keyboard is posted to the view's queue so it
        // runs on a later loop pass rather than inside the current callback.
        codeText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                manager.showSoftInput(codeText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hiding uses the window token of the code field.
        manager.hideSoftInputFromWindow(codeText.getWindowToken(), 0);
    }

    private void showDeleteDialog() {
        ConfirmDialog dialog = ConfirmDialog.create(
                getString(R.string.delete_account),
                getString(R.string.delete_account_message, accountLogin));

        // The dialog's result comes back through onRequestResult with DELETE_DIALOG.
        dialog.setRequestTarget(this, RequestCode.DELETE_DIALOG);
        dialog.show(getFragmentManager(), "delete_dialog");
    }

    private void showLoadingDialog() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        ProgressDialog fragment = new ProgressDialog();
        fragment.show(fragmentManager, "loading_progress_dialog");
        // Flushes pending transactions so the dialog is added now instead of on a later loop pass.
        getFragmentManager().executePendingTransactions();
    }

    private void hideLoadingDialog() {
        ProgressDialogFragment fragment = (ProgressDialogFragment) getFragmentManager()
                .findFragmentByTag("loading_progress_dialog");

        // Does nothing when no dialog is found or it is not showing, so calling it without a
        // matching show is harmless; dismissAllowingStateLoss lets callbacks dismiss it after the
        // state has been saved.
        if (fragment != null && fragment.isShowing()) {
            fragment.dismissAllowingStateLoss();
        }
    }

    private String getAccountLogin() {
        return accountLogin;
    }

    private String getRegTokenId() {
        return regTokenId;
    }

    private String getUserFullName(String email) {
        Account account = new Account(email, "com.my.mail");
        // A missing name part is left out; trim removes the separator when a part is empty, for
        // example "Ann" + " " + "" gives "Ann".
        String firstName = accountManager.getUserData(account, "account_key_first_name");
        String lastName = accountManager.getUserData(account, "account_key_last_name");
        return ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
    }

    /**
     * Serializable so the stage survives in the bundle; the subclasses hold no instance fields, so
     * only the class chosen matters.
     */
    private abstract static class ScreenState implements Serializable {

        /**
         * With true the delete view shows and the code layout hides, with false the reverse; both
         * cases hide the call and support views, which a subclass then shows again if needed.
         */
        void showDeleteAccountBtn(DeleteAccountFragment fragment, boolean show) {
            fragment.deleteAccountView.setVisibility(show ? View.VISIBLE : View.GONE);
            fragment.codeLayout.setVisibility(show ? View.GONE : View.VISIBLE);
            fragment.requestCallView.setVisibility(View.GONE);
            fragment.contactSupportView.setVisibility(View.GONE);
        }

        abstract void showStage(DeleteAccountFragment fragment);
    }

    /**
     * Initial stage: the countdown is stopped so a leftover timer cannot fire and move the screen
     * on, and the keyboard is hidden since no code is expected.
     */
    private static class DeleteAccountState extends ScreenState {

        private static final long serialVersionUID = -4552095049058621667L;

        @Override
        public void showStage(DeleteAccountFragment fragment) {
            showDeleteAccountBtn(fragment, true);
            TextViewUtils.setTextFromResource(fragment.infoCounterLabel, R.string.delete_account_info);
            fragment.infoCounterLabel.stopCountdown();
            fragment.hideKeyboard();
        }
    }

    /**
     * Stage after a code is sent: code entry is visible and the label counts down codeWait, then
     * codeWaitFinishedListener switches to RequestCallState.
     */
    private static class DeleteAccountWaitingState extends ScreenState {

        private static final long serialVersionUID = -7476520035075560021L;

        @Override
        public void showStage(DeleteAccountFragment fragment) {
            showDeleteAccountBtn(fragment, false);
            handleCount(fragment, R.string.code_wait, fragment.codeWaitFinishedListener);
        }

        protected void handleCount(DeleteAccountFragment fragment, int stringId, CounterTextView.CountdownCallback callback) {
            fragment.infoCounterLabel.setFormat(fragment.getString(stringId));
            fragment.infoCounterLabel.setCountdownCallback(callback);
            // The countdown starts only if the label is not already running, so showing the stage
            // again swaps the format and callback but keeps the current countdown going.
            if (fragment.infoCounterLabel.getStatus() != CounterTextView.Status.RUNNING) {
                fragment.infoCounterLabel.startCountdown(fragment.codeWait);
            }
        }
    }

    /**
     * The code layout stays visible here, because showDeleteAccountBtn with false shows it, so a
     * code already sent can still be typed while a call is offered.
     */
    private static class RequestCallState extends ScreenState {

        private static final long serialVersionUID = -3162047551192991637L;

        @Override
        public void showStage(DeleteAccountFragment fragment) {
            showDeleteAccountBtn(fragment, false);
            fragment.requestCallView.setVisibility(View.VISIBLE);
            TextViewUtils.setTextFromResource(fragment.infoCounterLabel, R.string.request_call_info);
        }
    }

    /**
     * Final offered stage; the code layout also stays visible, with the support button shown.
     */
    private static class ContactSupportState extends ScreenState {

        private static final long serialVersionUID = 5668974520624313973L;

        @Override
        public void showStage(DeleteAccountFragment fragment) {
            showDeleteAccountBtn(fragment, false);
            fragment.contactSupportView.setVisibility(View.VISIBLE);
            TextViewUtils.setTextFromResource(fragment.infoCounterLabel, R.string.contact_support_info);
        }
    }

    /**
     * Reuses handleCount with the call wait text and requestCallWaitFinishedListener, so when this
     * countdown ends the screen moves to ContactSupportState.
     */
    private static class RequestCallWaitingState extends DeleteAccountWaitingState {

        private static final long serialVersionUID = 7562809252635389582L;

        @Override
        public void showStage(DeleteAccountFragment fragment) {
            showDeleteAccountBtn(fragment, false);
            handleCount(fragment, R.string.request_call_wait, fragment.requestCallWaitFinishedListener);
        }
    }

    /**
     * Starts the delete request; a code sent back by the server moves the screen to
     * DeleteAccountWaitingState.
     */
    private static class DeleteAccountEvent extends
            FragmentAccessEvent<DeleteAccountFragment, MailContentApi.RequestErrorCallback> {

        private static final long serialVersionUID = 152150433519742138L;

        protected DeleteAccountEvent(DeleteAccountFragment deleteAccountFragment) {
            super(deleteAccountFragment);
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            // The owner and data manager come from the OrThrow getters, which may throw the
            // declared AccessibilityException; the event passes itself so the manager can reach
            // the handler built by getCallHandler.
            DeleteAccountFragment fragment = getOwnerOrThrow();
            MailContentApi commonManager = getDataManagerOrThrow();
            commonManager.requestDeleteAccount(callBackHolder, fragment.getAccountLogin(), this);
            // The loading dialog is shown after the request is issued, and each callback below
            // hides it before doing anything else.
            fragment.showLoadingDialog();
        }

        @Override
        @NonNull
        protected MailContentApi.RequestErrorCallback getCallHandler(@NonNull final DeleteAccountFragment fragment) {
            return new MailContentApi.RequestErrorCallback() {

                @Override
                public void onCodeRequested(String regTokenId, int codeLength, int codeWait) {
                    fragment.hideLoadingDialog();

                    // These values feed the text watcher's length check, the countdown and the
                    // later call and confirm requests.
                    fragment.regTokenId = regTokenId;
                    fragment.codeLength = codeLength;
                    fragment.codeWait = codeWait;

                    // Switches to code entry and opens the keyboard for the code field.
                    fragment.screenState = new DeleteAccountWaitingState();
                    fragment.screenState.showStage(fragment);
                    fragment.showKeyboard();
                }

                @Override
                public void onError(RequestError objectStatus) {
                    fragment.hideLoadingDialog();
                    // On error the stage is left unchanged and only the message is shown.
                    fragment.showError(objectStatus);
                }
            };
        }
    }

    /**
     * Requests a call using the stored token; on success the new token, length and wait replace
     * the old ones and the screen enters RequestCallWaitingState.
     */
    private static class MakeCallEvent extends
            FragmentAccessEvent<DeleteAccountFragment, MailContentApi.RequestErrorCallback> {

        private static final long serialVersionUID = 152150433119742138L;

        protected MakeCallEvent(DeleteAccountFragment deleteAccountFragment) {
            super(deleteAccountFragment);
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            DeleteAccountFragment fragment = getOwnerOrThrow();
            MailContentApi commonManager = getDataManagerOrThrow();
            commonManager.requestDeleteAccountCall(callBackHolder, fragment.getAccountLogin(), fragment.getRegTokenId(), this);
            fragment.showLoadingDialog();
        }

        @Override
        @NonNull
        protected MailContentApi.RequestErrorCallback getCallHandler(@NonNull final DeleteAccountFragment fragment) {
            return new MailContentApi.RequestErrorCallback() {
                @Override
                public void onCodeRequested(String regTokenId, int codeLength, int codeWait) {
                    fragment.hideLoadingDialog();

                    fragment.regTokenId = regTokenId;
                    fragment.codeLength = codeLength;
                    fragment.codeWait = codeWait;

                    fragment.screenState = new RequestCallWaitingState();
                    fragment.screenState.showStage(fragment);
                    fragment.showKeyboard();
                }

                @Override
                public void onError(RequestError objectStatus) {
                    fragment.hideLoadingDialog();
                    fragment.showError(objectStatus);
                }
            };
        }
    }

    /**
     * Sends the typed code with the login and token; the code is held in mCode as part of the
     * event.
     */
    private static class DeleteAccountConfirmEvent extends
            FragmentAccessEvent<DeleteAccountFragment, MailContentApi.DeleteConfirmCallback> {

        private static final long serialVersionUID = 7265814348663981031L;
        private final String mCode;

        protected DeleteAccountConfirmEvent(DeleteAccountFragment deleteAccountFragment,
                                            String code) {
            super(deleteAccountFragment);
            mCode = code;
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {

            DeleteAccountFragment fragment = getOwnerOrThrow();
            MailContentApi commonManager = getDataManagerOrThrow();
            commonManager.confirmDeleteAccount(callBackHolder,
                    fragment.getAccountLogin(),
                    fragment.getRegTokenId(),
                    mCode,
                    this);

            fragment.showLoadingDialog();
        }

        @Override
        @NonNull
        protected MailContentApi.DeleteConfirmCallback getCallHandler(@NonNull final DeleteAccountFragment fragment) {
            return new MailContentApi.DeleteConfirmCallback() {

                @Override
                public void onSuccess(String token) {
                    fragment.hideLoadingDialog();
                    // Success hands off to onDeleteAccountSuccess, which shows the toast, logs out
                    // and leaves the screen.
                    fragment.onDeleteAccountSuccess();
                }

                @Override
                public void onError(RequestError objectStatus) {
                    fragment.hideLoadingDialog();
                    // Clearing the field fires the text watcher with empty text, which is below
                    // codeLength, so nothing is submitted and the user can retype.
                    fragment.codeText.setText(null);
                    fragment.showError(objectStatus);

                    // Only ATTEMPTS_EXCEEDED sends the screen back to the first stage, where a new
                    // code must be requested; other errors keep the current stage for another try.
                    if (objectStatus.getType() == RequestError.Type.ATTEMPTS_EXCEEDED) {
                        fragment.screenState = new DeleteAccountState();
                        fragment.screenState.showStage(fragment);
                    }
                }

            };
        }
    }
}
