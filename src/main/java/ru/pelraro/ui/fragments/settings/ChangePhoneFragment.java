/*
 * Lets the user enter a new phone number for the account and ask the server to send a confirmation
 * code to it. The submit button and the keyboard submit action are enabled only while the phone
 * editor reports a valid number. A submit compares the normalized number with the account's
 * current one: if they match it shows a message, otherwise it checks the network, disables the
 * button and runs RequestChangePhoneEvent through the access provider. On success, the callback
 * passes the old and new registration tokens, code length, wait time and number to the listener's
 * trackEvent.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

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
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.registration.ui.PhoneTextLengthChanged;
import ru.pelraro.ui.BackgroundImageLoader;
import ru.pelraro.ui.fragments.view.RegPhoneEditor;
import ru.pelraro.ui.settings.AccountPhoneSettingsActivity;
import ru.pelraro.util.reporter.DefaultAppReporter;
import ru.pelraro.utils.PhoneFormatter;

public class ChangePhoneFragment extends SettingsBaseFragment {

    /**
     * Read once in onCreate from the "reg_token_check" argument; sent with the change request and
     * handed to trackEvent next to the token the server returns.
     */
    private String regToken;
    private View changePhoneButton;
    private RegPhoneEditor phoneEditor;

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitPhoneChange();
        }
    };

    /**
     * The editor calls this whenever validity flips; it enables the button and attaches or
     * detaches the action listener, so keyboard submits reach submitPhoneChange only while the
     * number is valid. It dereferences both fields, so they must be assigned before it is
     * registered.
     */
    private PhoneTextLengthChanged phoneLengthListener = new PhoneTextLengthChanged() {
        @Override
        public void onPhoneValidationChanged(boolean isCorrectPhone) {
            changePhoneButton.setEnabled(isCorrectPhone);
            phoneEditor.setOnEditorActionListener(isCorrectPhone ? editorActionListener : null);
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            switch (actionId) {
                // IME_NULL covers a hardware Enter key, and NEXT/DONE cover the soft keyboard. All
                // three submit once per key press while the button is enabled, and returning true
                // consumes the event.
                case EditorInfo.IME_NULL:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_DONE:
                    // The button is disabled while a request runs, so repeated key presses during
                    // that time send nothing.
                    if (changePhoneButton.isEnabled()
                            && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                        submitPhoneChange();
                    }
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null for a fragment created without arguments, so callers must
        // always supply a Bundle here.
        regToken = getArguments().getString("reg_token_check");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_phone_settings, null);
        setupToolbar(view);
        setupAccountViews(view);
        changePhoneButton = view.findViewById(R.id.change_phone_button);
        // Starts disabled, and no action listener is attached yet, until phoneLengthListener first
        // reports a valid number.
        changePhoneButton.setEnabled(false);
        changePhoneButton.setOnClickListener(submitClickListener);
        phoneEditor = (RegPhoneEditor) view.findViewById(R.id.phone);
        Drawable icLoginPhone = getContext().getDrawable(R.drawable.ic_login_phone);
        phoneEditor.setCompoundDrawablesWithIntrinsicBounds(icLoginPhone, null, null, null);
        phoneEditor.addPhoneLengthListener(phoneLengthListener);
        phoneEditor.requestFocus();
        BackgroundImageLoader.create(getActivity(), (ImageView) view.findViewById(R.id.picture_background), R.color.main_background_color).load();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asked for on every resume so the keyboard reappears when the screen returns;
        // SHOW_IMPLICIT is only a request, which the system may ignore.
        showSoftInput(phoneEditor);
    }

    private void showSoftInput(View softInputView) {
        ((InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE)).
                showSoftInput(softInputView, InputMethodManager.SHOW_IMPLICIT);
    }

    @Analytics
    private void submitPhoneChange() {
        // Both sides are compared in normalized form, so the same number typed with different
        // formatting still counts as unchanged and no request is sent.
        if (getNormalizedPhone().equals(AccountPhoneSettingsActivity.getPhoneNumber(getActivity(), getLogin()))) {
            DefaultAppReporter.from(getContext()).createBuilder()
                    .withMessage(R.string.change_phone_phone_same)
                    .show();
        } else {
            if (checkNetworkAvailable(R.string.no_internet_request_code)) {
                // The button stays disabled until one of the callbacks re-enables it, which keeps
                // a second request from being sent while one is pending.
                changePhoneButton.setEnabled(false);
                getAccessProvider().execute(new RequestChangePhoneEvent(this));
            }
        }
        // The analytics event is logged on every submit, including when the number is unchanged or
        // the network check fails, but only while the fragment is added; otherwise an
        // AnalyticsContext is chosen and the instanceof test skips logging.
        ContextWrapper context = isAdded() ? getActivity() :  new AnalyticsContext();
        Map<String, String> analyticsParams = new LinkedHashMap<>();
        analyticsParams.put("Action", String.valueOf("ConfirmNew_RequestCode"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("PhoneNumber_Action", analyticsParams);
        }
    }

    /**
     * Shared by the comparison, the request and the success callback, so all three use the same
     * form of the number.
     */
    private String getNormalizedPhone() {
        return PhoneFormatter.normalize(phoneEditor.getPhoneText());
    }

    public String getRegToken() {
        return regToken;
    }

    /**
     * Static, so it keeps no implicit reference to the fragment; the owner passed to super is
     * fetched again through getOwnerOrThrow when the event runs.
     */
    private static class RequestChangePhoneEvent extends FragmentAccessEvent<ChangePhoneFragment, MailContentApi.RequestErrorCallback> {

        private static final long serialVersionUID = 7265114342663981031L;

        protected RequestChangePhoneEvent(final ChangePhoneFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder tracker) throws AccessibilityException {
            CommonDataManager dataManager = getDataManagerOrThrow();
            ChangePhoneFragment owner = getOwnerOrThrow();
            // The normalized number is converted with formatForRequest only here; the comparison
            // and trackEvent use the plain normalized form.
            dataManager.requestChangePhoneCode(tracker, owner.getLogin(), owner.getRegToken(), PhoneFormatter.formatForRequest(owner.getNormalizedPhone()), this);
            // Progress is shown after the request is issued; each callback path hides it.
            owner.showProgress();
        }

        @NonNull
        @Override
        protected MailContentApi.RequestErrorCallback getCallHandler(@NonNull final ChangePhoneFragment fragment) {
            return new MailContentApi.RequestErrorCallback() {
                @Override
                public void onCodeRequested(String registrationToken, int codeLength, int waitSeconds) {
                    // Progress is hidden whether or not the fragment is still added; only the
                    // button and listener calls, which need a live fragment, sit behind the
                    // isAdded check.
                    fragment.hideProgress();

                    if (fragment.isAdded()) {
                        fragment.changePhoneButton.setEnabled(true);
                        // Passes the token from the arguments together with the new token, code
                        // length and wait seconds from the server, plus the number that was
                        // entered.
                        fragment.getListener().trackEvent(fragment.regToken, registrationToken, codeLength, waitSeconds,
                                fragment.getNormalizedPhone());
                    }
                }

                @Override
                public void onError(RequestError error) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        fragment.changePhoneButton.setEnabled(true);
                        fragment.showError(error);
                    }
                }
            };
        }
    }
}
