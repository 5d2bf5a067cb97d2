/*
 * Phone-number login screen that signs in with a one-time code sent by SMS or delivered by a call.
 * The user enters a phone number and requests a code or a call. Each request goes out through
 * authenticateWithOutlook with the SMS type and the phone in an extra bundle. Replies come back as
 * messages, which SmsMessageHandler routes to onCodeSent or onErrorReceived. onCodeSent stores the
 * code length, the wait time and the normalized phone, then opens the code input with a countdown
 * or, after a call request, starts a call-timeout countdown. A code of the expected length is
 * submitted automatically, and the code-input state survives view recreation through the saved
 * instance bundle.
 */
package ru.pelraro.ui.auth;

import android.accounts.Account;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.AuthUtil;
import ru.pelraro.auth.Message;
import ru.pelraro.auth.MessageCallbackAdapter;
import ru.pelraro.logic.navigation.restoreauth.PhoneAuthParams;
import ru.pelraro.logic.navigation.restoreauth.SessionRestoreHelper;
import ru.pelraro.registration.ui.PhoneTextLengthChanged;
import ru.pelraro.registration.validator.PhoneNumberValidator;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.ui.fragments.view.CounterTextView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.utils.PhoneFormatter;
import ru.pelraro.widget.PhoneEditor;

@LogConfig(logTag = "SmsLoginActivity", logLevel = Level.D)
public class SmsLoginFragment extends MailLoginScreenFragment {

    private static final Log LOG = Log.getLog(SmsLoginFragment.class);
    /**
     * Holds the phone editor's last reported validity and keeps the request-code button enabled to
     * match.
     */
    private PhoneValidationListener phoneValidationListener;
    private PhoneEditor phoneEditor;
    private View requestCodeButton;
    private View passwordLayout;
    private View requestCodeLayout;
    private View requestCallView;
    private CounterTextView counterTextView;
    private View supportView;
    /**
     * Expected code length from the code-sent reply; 0 until then, which keeps auto-submit off.
     */
    private int smsCodeLength;
    /**
     * Seconds the code countdown runs before the request-call option appears.
     */
    private int smsCodeWaitSeconds;
    /**
     * Normalized phone from the code-sent reply; the code is submitted with this number, not with
     * the editor text.
     */
    private String smsCodePhone;
    /**
     * Set by requestCall so the next code-sent reply shows the call timeout instead of the code
     * input.
     */
    private boolean requestCallPending;
    /**
     * Blocks a second auto-submit on the text change that follows one.
     */
    private boolean codeAutoSubmitted;
    /**
     * True while the view is being recreated from saved state.
     */
    private boolean recreatingView;

    /**
     * Acts only when the saved state says the code input was showing. It restores the code
     * parameters and reopens the code input, which restarts the countdown from the full saved
     * wait.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getBoolean("code_input", false)) {
            smsCodeLength = savedInstanceState.getInt("sms_code_length", 0);
            smsCodeWaitSeconds = savedInstanceState.getInt("sms_code_wait", 0);
            smsCodePhone = savedInstanceState.getString("sms_code_phone");
            showCodeInput();
        }
    }

    @Analytics
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sms_authorization, container, false);

        setupPasswordField(view);
        bindPhoneEditor(view);
        setErrorView((TextView) view.findViewById(R.id.error_login));
        requestCodeLayout = view.findViewById(R.id.request_code_layout);
        passwordLayout = view.findViewById(R.id.password_layout);
        requestCallView = view.findViewById(R.id.request_call);
        supportView = view.findViewById(R.id.support);
        counterTextView = (CounterTextView) view.findViewById(R.id.info_counter_label);

        setupButtons(view);

        if (getServiceResources().showLogo()) {
            setLogo(view, getServiceResources().getLogoResourceId());
        }
        // fillFromExtraLogin reads this flag so that a rebuilt view does not send the SMS request
        // again; the flag is cleared right after the fill.
        recreatingView = savedInstanceState != null;
        fillFromExtraLogin();
        recreatingView = false;

        restoreState(savedInstanceState);
        // A detached fragment gets a placeholder AnalyticsContext, which the check below treats as
        // "do not log"; the other analytics calls in this class follow the same pattern.
        final ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("LoginMycom_View", params);
        }
        return view;
    }

    @Override
    protected void openRestoreAuth(Context context) {
        // Hands the session restore helper the current phone text and whether any com.my.mail
        // account exists.
        boolean isAccountExist = AuthUtil.hasAccountsOfType(context, "com.my.mail");
        PhoneAuthParams params = new PhoneAuthParams(phoneEditor.getText().toString(), isAccountExist);
        SessionRestoreHelper sessionRestoreHelper = new SessionRestoreHelper(context);
        sessionRestoreHelper.scheduleReturn(params);
    }

    private void bindPhoneEditor(View view) {
        phoneEditor = (PhoneEditor) view.findViewById(R.id.phone);
        Drawable lockSign = getContext().getDrawable(R.drawable.ic_login_phone);
        phoneEditor.setCompoundDrawablesWithIntrinsicBounds(lockSign, null, null, null);
        phoneValidationListener = new PhoneValidationListener();
        // Validity changes from the editor reach the request-code button through this listener.
        phoneEditor.setPhoneTextLengthChangedListener(phoneValidationListener);
    }

    @Override
    protected void requestInputFocus() {
        focusView(phoneEditor);
    }

    private void setupButtons(View view) {
        view.findViewById(R.id.request_call_button).setOnClickListener(new RequestCallClickListener());
        view.findViewById(R.id.support_button).setOnClickListener(new SupportClickListener());
        requestCodeButton = view.findViewById(R.id.request_code);
        // The request-code button is wired only when the layout contains it.
        if (requestCodeButton != null) {
            requestCodeButton.setOnClickListener(new RequestCodeClickListener());
        }
    }

    private void setupPasswordField(View view) {
        EditText password = (EditText) view.findViewById(R.id.password);
        // The password field doubles as the code input and is registered with the base class, so
        // getPasswordEdit returns it.
        super.setPasswordEdit(password);
        getPasswordEdit().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit once the code reaches the expected length
                String code = s.toString();
                // With a code length of 6, typing the sixth character submits. A length of 0 means
                // no code has been sent yet, so nothing is submitted.
                boolean autoSubmit = smsCodeLength != 0 && code.length() == smsCodeLength;
                // A change that leaves the text at full length right after an auto-submit does not
                // submit again, and any other change clears the flag.
                if (autoSubmit && !codeAutoSubmitted) {
                    codeAutoSubmitted = true;
                    onRequestLoginClick();
                } else {
                    codeAutoSubmitted = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateRequestCodeButton() {
        requestCodeButton.setEnabled(phoneValidationListener.phoneValid);
    }

    private void onRequestCodeClick() {
        // The number is validated again on click. An invalid number moves the cursor to the end of
        // the phone field and shows the validator's message instead of sending.
        UserDataValidator.Result result = new PhoneNumberValidator(getActivity()).getValidationResult(getPhone());
        if (result.isError()) {
            phoneEditor.requestFocus();
            phoneEditor.setSelection(("" + phoneEditor.getText()).length());
            showError(result.getErrorMessage(getActivity()));
        } else {
            sendSmsRequest();
        }
    }

    private void onRequestCallClick() {
        UserDataValidator.Result result = new PhoneNumberValidator(getActivity()).getValidationResult(getPhone());
        if (result.isError()) {
            phoneEditor.requestFocus();
            phoneEditor.setSelection(("" + phoneEditor.getText()).length());
            showError(result.getErrorMessage(getActivity()));
        } else {
            requestCall();
        }
    }

    @Analytics
    private void sendSmsRequest() {
        LOG.d("sendSmsRequest()");
        getStatusView().setVisibility(View.GONE);

        Bundle extra = new Bundle();
        // Login and password are both null for a code request, and the phone travels in the extra
        // bundle.
        extra.putString("sms_phone", getPhone());
        authenticateWithOutlook(null, null, Authenticator.Type.SMS, extra);
        final ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("RequestCode"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("LoginMycom_Action", params);
        }
    }

    public String getPhone() {
        return phoneEditor.getPhoneNumber();
    }

    private void requestCall() {
        LOG.d("requestCall()");
        getStatusView().setVisibility(View.GONE);

        Bundle extra = new Bundle();
        extra.putString("sms_phone", getPhone());
        // This is the same request as an SMS code plus the call flag, and the pending flag makes
        // onCodeSent show the call timeout.
        extra.putBoolean("request_call", true);
        requestCallPending = true;
        authenticateWithOutlook(null, null, Authenticator.Type.SMS, extra);
    }

    @Analytics
    private void sendLoginRequest() {
        LOG.d("sendLoginRequest()");
        Bundle extra = new Bundle();
        // Sends the normalized phone from the reply, with the entered code as the password.
        extra.putString("sms_phone", smsCodePhone);
        authenticateWithOutlook(null, getEnteredCode(), Authenticator.Type.SMS, extra);
        final ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("SubmitCode"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("LoginMycom_Action", params);
        }
    }

    private void onRequestLoginClick() {
        LOG.d("requestLoginClick()");
        // Without a network the submission stops with a message, and the entered code is kept.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showMessage(getString(R.string.sms_auth_error_no_network), true);
            return;
        }
        // A code whose length differs from the expected one is rejected; with length 6, entering 5
        // characters clears the field. Clearing fires the text watcher with empty text, which
        // resets the auto-submit flag.
        if (smsCodeLength >= 0 && getEnteredCode().length() != smsCodeLength) {
            getPasswordEdit().setText("");
            getPasswordEdit().requestFocus();
            showMessage(getString(R.string.invalid_code), true);
        } else {
            sendLoginRequest();
        }
    }

    private String getEnteredCode() {
        // The code is lowercased and trimmed, so letter case does not matter and surrounding
        // spaces do not count toward its length.
        return ("" + getPasswordEdit().getText()).toLowerCase().trim();
    }

    @Override
    protected void fillFromExtraLogin() {
        LOG.d("Fill view from extra login: " + getExtraLogin());
        // The account phone is filled first, and a phone from the intent, when present, overwrites
        // it. Only the account path can send an SMS request.
        fillPhoneFromAccount();
        fillPhoneFromIntent();
    }

    private void fillPhoneFromAccount() {
        if (!TextUtils.isEmpty(getExtraLogin())) {
            // Reads the phone number stored in the account manager's user data for the extra login
            // under the com.my.mail account type, then formats it.
            String phone = Authenticator.getAccountManager(getActivity())
                    .getUserData(new Account(getExtraLogin(), "com.my.mail"), "phone_number");
            phone = PhoneFormatter.format(phone);

            LOG.d("Try to use phone from account manager: " + phone);
            if (!TextUtils.isEmpty(phone)) {
                phoneEditor.setText(phone);
                // On first creation, a phone found for the account starts the SMS request at once,
                // with no user tap.
                if (!recreatingView) {
                    sendSmsRequest();
                }
            }
        }
    }

    private void fillPhoneFromIntent() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // A phone from this intent extra fills the field without sending a request.
            String phone = activity.getIntent().getStringExtra("REGISTER_NEW_MYCOM_ACCOUNT");
            if (!TextUtils.isEmpty(phone)) {
                phoneEditor.setText(phone);
            }
        }
    }


    @Override
    public void onMessageHandle(Message message) {
        // The base class handles the message first, and SmsMessageHandler then picks out the SMS
        // code-sent and code-error messages.
        super.onMessageHandle(message);
        message.dispatch(new SmsMessageHandler());
    }

    public void onCodeSent(Bundle extras) {
        hideProgress();
        // Missing keys read as 0 or null, and a size of 0 leaves auto-submit off.
        smsCodeLength = extras.getInt("sms_code_size");
        smsCodeWaitSeconds = extras.getInt("sms_code_wait");
        smsCodePhone = extras.getString("normalized_phone");
        // After a call request the call timeout shows and the phone layout stays; otherwise the
        // code input opens.
        if (requestCallPending) {
            requestCallPending = false;
            showCallTimeout();
        } else {
            showCodeInput();
        }
    }

    public void onErrorReceived(Bundle extra) {
        int errorCode = extra.getInt("errorCode");
        int errorMessage = extra.getInt("errorMessage");
        switch (errorCode) {
            // Error code 28 is handled as a sent code, so its extras go through onCodeSent. Any
            // other code hides progress and moves the cursor back to the end of the phone field.
            case 28:
                onCodeSent(extra);
                break;
            default:
                hideProgress();
                phoneEditor.requestFocus();
                phoneEditor.setSelection(("" + phoneEditor.getText()).length());
                break;
        }
        // errorMessage is read as a string resource id and is shown for every error code, 28
        // included.
        showMessage(getString(errorMessage), true);
    }

    /**
     * Switches to code entry. It focuses the code field, starts the wait countdown, replaces the
     * request layout with the code layout and disables the phone field. When the countdown ends,
     * the request-call option takes the counter's place.
     */
    private void showCodeInput() {
        getPasswordEdit().requestFocus();
        CounterTextView.CountdownCallback callback = new CounterTextView.CountdownCallback() {
            @Override
            public void onCountdownFinished() {
                requestCallView.setVisibility(View.VISIBLE);
                counterTextView.setVisibility(View.GONE);
            }
        };
        counterTextView.setVisibility(View.VISIBLE);
        counterTextView.setFormat(getString(R.string.sms_code_timeout));
        counterTextView.startCountdown(smsCodeWaitSeconds);
        counterTextView.setCountdownCallback(callback);
        passwordLayout.setVisibility(View.VISIBLE);
        requestCodeLayout.setVisibility(View.GONE);
        phoneEditor.setEnabled(false);
    }

    /**
     * Hides the request-call option and counts down 60 seconds; when the countdown ends, the
     * counter gives way to the support view.
     */
    private void showCallTimeout() {
        requestCallView.setVisibility(View.GONE);
        counterTextView.setVisibility(View.VISIBLE);
        counterTextView.setFormat(getString(R.string.request_call_timeout));
        counterTextView.startCountdown(60);
        counterTextView.setCountdownCallback(new CounterTextView.CountdownCallback() {
            @Override
            public void onCountdownFinished() {
                counterTextView.setVisibility(View.GONE);
                supportView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Whether the code input was showing is taken from the code layout's visibility, and
        // restoreState reads these keys back.
        boolean isPasswordInput = passwordLayout.getVisibility() == View.VISIBLE;
        outState.putBoolean("code_input", isPasswordInput);
        outState.putInt("sms_code_length", smsCodeLength);
        outState.putInt("sms_code_wait", smsCodeWaitSeconds);
        outState.putString("sms_code_phone", smsCodePhone);
    }

    @Analytics
    @Override
    public void onRegisterStarted(Bundle data) {
        super.onRegisterStarted(data);
        final ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Register"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("LoginMycom_Action", params);
        }
    }

    @Analytics
    @Override
    public void showAuthFailedError() {
        // Clearing the code lets the user type it again and re-arms auto-submit through the text
        // watcher.
        showError(getString(R.string.sms_auth_invalid_code));
        getPasswordEdit().setText("");
        final ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf("invalid_code"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("LoginMycom_Error", params);
        }
    }

    @Override
    protected String getLogTag() {
        return "LoginMycom";
    }

    @Override
    protected String getDomain() {
        return "my.com";
    }

    /**
     * Routes the SMS code-sent and code-error messages to this fragment; all other messages are
     * left to MessageCallbackAdapter.
     */
    private class SmsMessageHandler extends MessageCallbackAdapter {
        @Override
        public void onSmsCodeSent(Message m) {
            SmsLoginFragment.this.onCodeSent(m.getData());
        }

        @Override
        public void onSmsCodeError(Message m) {
            SmsLoginFragment.this.onErrorReceived(m.getData());
        }
    }

    private class SupportClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the support_url string resource with an ACTION_VIEW intent.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.support_url)));
            startActivity(intent);
        }
    }

    private class RequestCodeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onRequestCodeClick();
        }
    }

    private class RequestCallClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onRequestCallClick();
        }
    }

    /**
     * Receives validity changes from the phone editor and refreshes the request-code button on
     * each one.
     */
    private class PhoneValidationListener implements PhoneTextLengthChanged {

        private boolean phoneValid;

        @Override
        public void onPhoneValidationChanged(boolean isValid) {
            phoneValid = isValid;
            updateRequestCodeButton();
        }
    }
}
