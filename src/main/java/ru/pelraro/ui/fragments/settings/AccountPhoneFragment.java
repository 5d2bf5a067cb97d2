/*
 * Shows the account's phone number in settings and lets the user request a code to change it.
 * onCreateView inflates the layout and wires the change button, and onResume refreshes the phone
 * text each time the screen returns. A tap checks connectivity, disables the button and hands a
 * RequestPhoneCodeEvent to the access provider. The event's access step asks the data manager for
 * the code and shows progress. Its callback hides progress and, while the fragment is still added,
 * re-enables the button and either passes the result counters to the listener or shows the error.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import ru.pelraro.ui.BackgroundImageLoader;
import ru.pelraro.ui.settings.AccountPhoneSettingsActivity;

public class AccountPhoneFragment extends SettingsBaseFragment{
    /**
     * Kept as a field so the request callback can re-enable it; it stays disabled while a code
     * request is in flight.
     */
    private View changePhoneButton;
    private View.OnClickListener changePhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requestPhoneCode();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.account_phone_settings, null);
        setupToolbar(view);
        setupAccountViews(view);
        changePhoneButton = view.findViewById(R.id.change_phone_button);
        changePhoneButton.setOnClickListener(changePhoneClickListener);
        BackgroundImageLoader.create(getActivity(), (ImageView) view.findViewById(R.id.picture_background),
                R.color.main_background_color).load();
        return view;
    }

    protected void updatePhoneView(View root) {
        ((TextView)root.findViewById(R.id.phone)).setText(getPhone());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the shown number is refreshed whenever the user comes back;
        // getView() is set here because onCreateView has already returned a view.
        updatePhoneView(getView());
    }

    @Override
    protected String getTitle() {
        return AccountPhoneSettingsActivity.buildTitle(getActivity(), getLogin());
    }

    @Analytics
    private void requestPhoneCode() {
        // The button is disabled and the request sent only when the network check passes;
        // otherwise checkNetworkAvailable is given the no-internet message resource.
        if(checkNetworkAvailable(R.string.no_internet_request_code)) {
            changePhoneButton.setEnabled(false);
            getAccessProvider().execute(new RequestPhoneCodeEvent(this));
        }
        // The analytics event below is logged whether or not the request was sent. When the
        // fragment is detached, an AnalyticsContext is used instead, and the instanceof check then
        // skips logging.
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("ConfirmOld_RequestCode"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getAnalytics(context).logEvent("PhoneNumber_Action", params);
        }
    }

    /**
     * Access event owned by the fragment. The callback it builds receives the fragment as a
     * parameter rather than holding a reference of its own.
     */
    private static class RequestPhoneCodeEvent extends FragmentAccessEvent<AccountPhoneFragment, MailContentApi.RequestErrorCallback> {
        private static final long serialVersionUID = 7265814342663981031L;

        protected RequestPhoneCodeEvent(AccountPhoneFragment owner) {
            super(owner);
        }

        @NonNull
        @Override
        protected MailContentApi.RequestErrorCallback getCallHandler(@NonNull final AccountPhoneFragment fragment) {
            return new MailContentApi.RequestErrorCallback() {
                @Override
                public void onCodeRequested(String id, int status, int error) {
                    // Progress is hidden before the isAdded check, so it is cleared even after
                    // detach. The button and listener are touched only while the fragment is
                    // attached.
                    fragment.hideProgress();
                    if(fragment.isAdded()) {
                        fragment.changePhoneButton.setEnabled(true);
                        fragment.getListener().trackCounters(id, status, error);
                    }
                }

                @Override
                public void onError(RequestError e) {
                    fragment.hideProgress();
                    if(fragment.isAdded()) {
                        fragment.changePhoneButton.setEnabled(true);
                        fragment.showError(e);
                    }
                }
            };
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // If either lookup throws AccessibilityException, no request is made and no progress
            // is shown. Progress appears only after the request has been issued.
            AccountPhoneFragment owner = getOwnerOrThrow();
            getDataManagerOrThrow().requestPhoneCode(accessCallBackHolder, owner.getLogin(), this);
            owner.showProgress();
        }

    }
}
