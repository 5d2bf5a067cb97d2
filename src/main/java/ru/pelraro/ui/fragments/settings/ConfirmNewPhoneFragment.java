/*
 * Confirms the new phone number, reusing the screen and countdown states of ConfirmPhoneFragment.
 * It relabels the phone field and shows a masked number, and logs "ConfirmNew" analytics actions.
 * Its own access events call the new-phone data manager methods. A successful code check
 * normalizes the returned number and passes it to the listener's trackError. A successful call
 * request stores the new token, code length and wait time, then switches to the waiting-call
 * stage.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import ru.pelraro.utils.PhoneFormatter;
import ru.pelraro.widget.PhoneEditor;
import ru.pelraro.widget.RegView;

public class ConfirmNewPhoneFragment extends ConfirmPhoneFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        RegView phoneLayout = (RegView) view.findViewById(R.id.phone_layout);
        phoneLayout.setLabel(getString(R.string.account_settings_new_phone));
        TextView phoneText = (TextView) view.findViewById(R.id.phone);
        // Overwrites the formatted phone that super.onCreateView placed in the same view with a
        // masked form.
        phoneText.setText(PhoneEditor.maskPhone(getPhone(), 0, '*'));

        return view;
    }

    @Analytics
    @Override
    protected void openFeedback() {
        // super.openFeedback starts FeedbackActivity and logs "ConfirmOld_ContactSupport", so one
        // tap here records both that action and "ConfirmNew_ContactSupport".
        super.openFeedback();
        ContextWrapper context = isAdded() ? getActivity() :  new AnalyticsContext();
        Map<String, String> analyticsParams = new LinkedHashMap<>();
        analyticsParams.put("Action", String.valueOf("ConfirmNew_ContactSupport"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("PhoneNumber_Action", analyticsParams);
        }
    }

    @Analytics
    @Override
    protected void requestPhoneCall(String phoneNumber, String registrationToken) {
        // Does not call super, so only the "ConfirmNew_RequestCall" action is logged, and this
        // class's own RequestPhoneCallEvent is sent; the event reads login, token and phone from
        // the fragment when it runs.
        getAccessProvider().execute(new RequestPhoneCallEvent(this));
        ContextWrapper context = isAdded() ? getActivity() :  new AnalyticsContext();
        Map<String, String> analyticsParams = new LinkedHashMap<>();
        analyticsParams.put("Action", String.valueOf("ConfirmNew_RequestCall"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("PhoneNumber_Action", analyticsParams);
        }
    }

    @Override
    protected void checkPhoneConfirm(String phoneNumber, String registrationToken, String regToken) {
        // The arguments are not used; the event reads the login, token and entered code from the
        // fragment itself.
        getAccessProvider().execute(new RequestCheckPhoneConfirmEvent(this));
    }

    /**
     * Called only from a successful code check; the server's number is normalized before it
     * reaches trackError.
     */
    protected void submitPhoneCode(String phoneNumber) {
        phoneNumber = PhoneFormatter.normalize(phoneNumber);
        getListener().trackError(phoneNumber);
    }

    /**
     * A separate private type that shadows the base class's private event of the same name; the
     * base class's version is never used for this fragment.
     */
    private static class RequestCheckPhoneConfirmEvent extends FragmentAccessEvent<ConfirmNewPhoneFragment, MailContentApi.StringErrorCallback> {

        private static final long serialVersionUID = 7265214342663981031L;

        protected RequestCheckPhoneConfirmEvent(final ConfirmNewPhoneFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder tracker) throws AccessibilityException {
            ConfirmNewPhoneFragment owner = getOwnerOrThrow();
            // Uses checkNewPhoneConfirmCode with the current token, so a token replaced by a call
            // request is the one checked.
            getDataManagerOrThrow().checkNewPhoneConfirmCode(tracker, owner.getLogin(), owner.getRegToken(), owner.getEnteredCode(), this);
            owner.showProgress();
        }

        @NonNull
        @Override
        protected MailContentApi.StringErrorCallback getCallHandler(@NonNull final ConfirmNewPhoneFragment fragment) {
            return new MailContentApi.StringErrorCallback() {
                @Override
                public void onSuccess(String phoneNumber) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        fragment.submitPhoneCode(phoneNumber);
                    }
                }

                @Override
                public void onError(RequestError error) {
                    fragment.hideProgress();
                    if (fragment.isAdded()) {
                        // Clears the field so the user can type the code again; auto-check fires
                        // again only once the field reaches codeLength.
                        fragment.getCodeText().setText(null);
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

    private static class RequestPhoneCallEvent extends FragmentAccessEvent<ConfirmNewPhoneFragment, MailContentApi.RequestErrorCallback> {

        private static final long serialVersionUID = 7265124342663981031L;

        protected RequestPhoneCallEvent(final ConfirmNewPhoneFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder tracker) throws AccessibilityException {
            ConfirmNewPhoneFragment owner = getOwnerOrThrow();
            // Unlike the base class's call request, this one also sends the phone number.
            getDataManagerOrThrow().requestNewPhoneCall(tracker, owner.getLogin(), owner.getRegToken(), owner.getPhone(), this);
            owner.showProgress();
        }

        @NonNull
        @Override
        protected MailContentApi.RequestErrorCallback getCallHandler(@NonNull final ConfirmNewPhoneFragment fragment) {
            return new MailContentApi.RequestErrorCallback() {
                @Override
                public void onCodeRequested(String registrationToken, int codeLength, int waitSeconds) {
                    fragment.hideProgress();

                    // Follows the same steps as applyCodeRequestResult in the base class;
                    // setCodeLength also clears the field and resets its length filter before the
                    // stage switches.
                    if (fragment.isAdded()) {
                        fragment.hideProgress();
                        fragment.setRegToken(registrationToken);
                        fragment.setCodeLength(codeLength);
                        fragment.setWaitSeconds(waitSeconds);
                        fragment.showWaitingCall();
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
}
