/*
 * Runs the screen where the user enters a confirmation code and, after a countdown, may request a
 * phone call or contact support. The token, code length and wait seconds come from the arguments
 * on first creation and from saved state after recreation, and are saved back. When the typed
 * length reaches codeLength and the network is available, the code is checked through an access
 * event. A serializable ScreenState drives the stages: waiting for code, then a call offer when
 * its countdown ends; after a call request, waiting for the call, then the support offer.
 * onCreateView reapplies the current state, so the stage survives recreation. The callbacks touch
 * views only while the fragment is added.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.RequestError;
import ru.pelraro.ui.BackgroundImageLoader;
import ru.pelraro.ui.fragments.view.CounterTextView;
import ru.pelraro.ui.writemail.FeedbackActivity;

public class ConfirmPhoneFragment extends SettingsBaseFragment {

    /**
     * These view fields are assigned in onCreateView and read directly by the ScreenState classes,
     * so showStage must not run before that.
     */
    private View requestCallView;
    private View contactSupportView;
    private CounterTextView counterLabel;
    private EditText codeText;
    private View requestCallButton;
    private View contactSupportButton;

    /**
     * Replaced by each successful call request, so later checks and calls use the newest token.
     */
    private String regToken;
    /**
     * Both caps the code field's input and is the length at which the automatic check fires.
     */
    private int codeLength;
    /**
     * Used by handleCount only when the counter is not already running.
     */
    private int waitSeconds;

    /**
     * Saved in onSaveInstanceState; the state classes are static and have no fields, so they
     * serialize without touching the fragment.
     */
    private ScreenState screenState;

    protected String getEnteredCode() {
        return codeText.getText().toString();
    }

    @Analytics
    protected void openFeedback() {
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
        // Logs only while the fragment is added; otherwise an AnalyticsContext is chosen and the
        // instanceof test skips logging.
        ContextWrapper context = isAdded() ? getActivity() :  new AnalyticsContext();
        Map<String, String> analyticsParams = new LinkedHashMap<>();
        analyticsParams.put("Action", String.valueOf("ConfirmOld_ContactSupport"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("PhoneNumber_Action", analyticsParams);
        }
    }

    /**
     * Attached by WaitingPhoneCodeState; when the code countdown ends, it moves to
     * RequestCallState, which shows the call button.
     */
    private CounterTextView.CountdownCallback requestCallCallback = new CounterTextView.CountdownCallback() {
        @Override
        public void onCountdownFinished() {
            screenState = new RequestCallState();
            screenState.showStage(ConfirmPhoneFragment.this);
        }
    };

    /**
     * Attached by WaitingCallState; when the call countdown ends, it moves to ContactSupportState.
     */
    private CounterTextView.CountdownCallback contactSupportCallback = new CounterTextView.CountdownCallback() {
        @Override
        public void onCountdownFinished() {
            screenState = new ContactSupportState();
            screenState.showStage(ConfirmPhoneFragment.this);
        }
    };

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // With codeLength 6, typing the sixth digit fires one check; the LengthFilter blocks a
            // seventh, so a new check needs a deletion and another digit.
            if (s.length() == codeLength) {
                if (checkNetworkAvailable(R.string.no_internet_phone_confirm)) {
                    // The event ignores these arguments and reads the code, login and token from
                    // the fragment.
                    checkPhoneConfirm(getEnteredCode(), getLogin(), regToken);
                }
            }
        }
    };

    private View.OnClickListener requestCallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkNetworkAvailable(R.string.no_internet_request_call)) {
                requestPhoneCall(getLogin(), regToken);
            }
        }
    };

    private View.OnClickListener contactSupportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFeedback();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments and saved state share the keys "reg_token", "code_length" and "wait_seconds";
        // a missing int reads as 0.
        if (savedInstanceState == null) {
            screenState = new WaitingPhoneCodeState();
            regToken = getArguments().getString("reg_token");
            codeLength = getArguments().getInt("code_length");
            waitSeconds = getArguments().getInt("wait_seconds");
        } else {
            screenState = (ScreenState) savedInstanceState.getSerializable("state_screen_state");
            regToken = savedInstanceState.getString("reg_token");
            codeLength = savedInstanceState.getInt("code_length");
            waitSeconds = savedInstanceState.getInt("wait_seconds");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showSoftInput(codeText);
    }

    private void showSoftInput(View softInputView) {
        ((InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE)).
                showSoftInput(softInputView, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirm_phone_fragment, null);
        setupToolbar(view);
        setupAccountViews(view);
        TextView phone = (TextView)view.findViewById(R.id.phone);
        phone.setText(getFormattedPhone());
        counterLabel = (CounterTextView) view.findViewById(R.id.info_counter_label);
        codeText = (EditText)view.findViewById(R.id.code_text);
        codeText.requestFocus();
        requestCallView = view.findViewById(R.id.request_call_view);
        contactSupportView = view.findViewById(R.id.contact_support_view);
        // Relies on onCreate having already set codeLength from arguments or saved state.
        codeText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        codeText.addTextChangedListener(codeWatcher);
        requestCallButton = view.findViewById(R.id.request_call_btn);
        contactSupportButton = view.findViewById(R.id.contact_support_btn);
        requestCallButton.setOnClickListener(requestCallClickListener);
        contactSupportButton.setOnClickListener(contactSupportClickListener);
        // Reapplies the saved stage to the new views; for the waiting stages, handleCount starts
        // the countdown again unless the counter reports RUNNING.
        screenState.showStage(this);
        BackgroundImageLoader.create(getActivity(), (ImageView) view.findViewById(R.id.picture_background), R.color.main_background_color).load();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("state_screen_state", screenState);
        outState.putString("reg_token", regToken);
        outState.putInt("code_length", codeLength);
        outState.putInt("wait_seconds", waitSeconds);
    }

    @Analytics
    protected void requestPhoneCall(String phone, String registrationToken) {
        // The event reads login and token from the fragment, not from these parameters.
        getAccessProvider().execute(new RequestPhoneCallEvent(this));
        ContextWrapper context = isAdded() ? getActivity() :  new AnalyticsContext();
        Map<String, String> analyticsParams = new LinkedHashMap<>();
        analyticsParams.put("Action", String.valueOf("ConfirmOld_RequestCall"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("PhoneNumber_Action", analyticsParams);
        }
    }

    /**
     * Example: a call request returns waitSeconds 60; setCodeLength clears the field and resets
     * the filter, then showWaitingCall starts a 60-second countdown, since the counter had already
     * finished in RequestCallState.
     */
    protected void applyCodeRequestResult(String registrationToken, int codeLength, int waitSeconds) {
        setRegToken(registrationToken);
        setCodeLength(codeLength);
        setWaitSeconds(waitSeconds);
        showWaitingCall();
    }

    protected void showWaitingCall() {
        screenState = new WaitingCallState();
        screenState.showStage(this);
    }

    protected void setRegToken(String regToken) {
        this.regToken = regToken;
    }

    protected void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
        // Clearing happens before the filter changes, so afterTextChanged sees length 0 against
        // the old codeLength.
        codeText.setText(null);
        codeText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.codeLength)});
    }

    protected void setWaitSeconds(int waitSeconds) {
        this.waitSeconds = waitSeconds;
    }

    protected void checkPhoneConfirm(String phoneNumber, String registrationToken, String regToken) {
        getAccessProvider().execute(new RequestCheckPhoneConfirmEvent(this));
    }

    public String getRegToken() {
        return regToken;
    }

    public EditText getCodeText() {
        return codeText;
    }

    private static class RequestCheckPhoneConfirmEvent extends FragmentAccessEvent<ConfirmPhoneFragment, MailContentApi.StringRequestCallback> {

        private static final long serialVersionUID = 7225124342663981031L;

        protected RequestCheckPhoneConfirmEvent(final ConfirmPhoneFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder tracker) throws AccessibilityException {
            ConfirmPhoneFragment owner = getOwnerOrThrow();
            getDataManagerOrThrow().checkPhoneConfirmCode(tracker, owner.getLogin(), owner.getRegToken(), owner.getEnteredCode(), this);
            owner.showProgress();
        }

        @NonNull
        @Override
        protected MailContentApi.StringRequestCallback getCallHandler(@NonNull final ConfirmPhoneFragment fragment) {
            return new MailContentApi.StringRequestCallback() {
                @Override
                public void onSuccess(String phoneNumber) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        // On success, the confirmed number the server returns goes to the
                        // listener's trackAction.
                        fragment.getListener().trackAction(phoneNumber);
                    }
                }

                @Override
                public void onError(RequestError error) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        // Clears the rejected code so the automatic check can fire again on the
                        // next full entry.
                        fragment.codeText.setText(null);
                        fragment.showError(error);
                        // When attempts are exceeded, trackScreenShown is called in addition to
                        // showing the error.
                        if (error.getType() == RequestError.Type.ATTEMPTS_EXCEEDED) {
                            fragment.getListener().trackScreenShown();
                        }
                    }
                }
            };
        }
    }

    private static class RequestPhoneCallEvent extends FragmentAccessEvent<ConfirmPhoneFragment, MailContentApi.RequestErrorCallback> {

        private static final long serialVersionUID = 7265124342663981031L;

        protected RequestPhoneCallEvent(final ConfirmPhoneFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder tracker) throws AccessibilityException {
            ConfirmPhoneFragment owner = getOwnerOrThrow();
            // Asks for a call using the login and the current token; a successful response
            // replaces the token, code length and wait time through applyCodeRequestResult.
            getDataManagerOrThrow().requestPhoneCall(tracker, owner.getLogin(), owner.getRegToken(), this);
            owner.showProgress();
        }

        @NonNull
        @Override
        protected MailContentApi.RequestErrorCallback getCallHandler(@NonNull final ConfirmPhoneFragment fragment) {
            return new MailContentApi.RequestErrorCallback() {
                @Override
                public void onCodeRequested(String registrationToken, int codeLength, int waitSeconds) {
                    fragment.hideProgress();

                    if (fragment.isAdded()) {
                        fragment.applyCodeRequestResult(registrationToken, codeLength, waitSeconds);
                    }
                }

                @Override
                public void onError(RequestError error) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        fragment.showError(error);
                    }
                }
            };
        }
    }

    private abstract static class ScreenState implements Serializable {
        abstract void showStage(ConfirmPhoneFragment fragment);
    }

    private static class WaitingPhoneCodeState extends ScreenState {
        @Override
        public void showStage(ConfirmPhoneFragment fragment) {
            fragment.counterLabel.setVisibility(View.VISIBLE);
            fragment.requestCallView.setVisibility(View.GONE);
            fragment.contactSupportView.setVisibility(View.GONE);
            handleCount(fragment, R.string.code_wait, fragment.requestCallCallback);
        }

        /**
         * The format and callback are set every time, but the countdown starts only if not already
         * running, so re-showing a stage mid-countdown keeps the remaining time and only swaps the
         * text and callback.
         */
        protected void handleCount(ConfirmPhoneFragment fragment, int waitId, CounterTextView.CountdownCallback callback) {
            fragment.counterLabel.setFormat(fragment.getString(waitId));
            fragment.counterLabel.setCountdownCallback(callback);
            if (fragment.counterLabel.getStatus() != CounterTextView.Status.RUNNING) {
                fragment.counterLabel.startCountdown(fragment.waitSeconds);
            }
        }
    }

    /**
     * Reuses handleCount with the call-wait text and the support callback, so finishing this
     * countdown leads to ContactSupportState rather than RequestCallState.
     */
    private static class WaitingCallState extends WaitingPhoneCodeState {
        @Override
        public void showStage(ConfirmPhoneFragment fragment) {
            fragment.counterLabel.setVisibility(View.VISIBLE);
            fragment.contactSupportView.setVisibility(View.GONE);
            fragment.requestCallView.setVisibility(View.GONE);
            handleCount(fragment, R.string.request_call_wait, fragment.contactSupportCallback);
        }
    }

    private static class RequestCallState extends ScreenState {
        @Override
        public void showStage(ConfirmPhoneFragment fragment) {
            fragment.counterLabel.setVisibility(View.VISIBLE);
            fragment.contactSupportView.setVisibility(View.GONE);
            fragment.requestCallView.setVisibility(View.VISIBLE);
            // Replaces the countdown text with fixed info; the counter view stays visible above
            // the call button.
            fragment.counterLabel.setText(R.string.request_call_info);
        }
    }

    private static class ContactSupportState extends ScreenState {
        @Override
        public void showStage(ConfirmPhoneFragment fragment) {
            // Leaves counterLabel's visibility unchanged; every other state sets it to VISIBLE.
            fragment.requestCallView.setVisibility(View.GONE);
            fragment.contactSupportView.setVisibility(View.VISIBLE);
            fragment.counterLabel.setText(R.string.contact_support_info);
        }
    }
}
