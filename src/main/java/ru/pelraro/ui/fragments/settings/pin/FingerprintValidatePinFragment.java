/*
 * Adds fingerprint unlock to the first PIN prompt by driving one FingerprintAuthHelper from the
 * inherited PIN flow's lifecycle. The helper gets this fragment as listener on attach and drops it
 * on detach, gets the fingerprint button once the view exists, and listens only between resume and
 * pause. A recognised finger exits through onPinValidated, the same as a correct PIN. A failed
 * match dismisses pending reports, shows the failure text through the helper and logs a failed PIN
 * entry, and a cancel dismisses reports and defers to the helper.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.reporter.AppReporter;

public class FingerprintValidatePinFragment extends ValidatePinFragment implements FingerprintListener {

    /**
     * Created in the constructor, before any lifecycle callback can use it.
     */
    private FingerprintAuthHelper fingerprintAuth;

    public FingerprintValidatePinFragment() {
        fingerprintAuth = new FingerprintAuthHelper();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        // Only the request code is converted, to RequestCode; the rest goes on untouched.
        fingerprintAuth.onRequestPermissionsResult(getActivity(), RequestCode.from(requestCode), permissions, grantResults);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View fingerPrintButton = view.findViewById(R.id.fingerprint_button);
        fingerprintAuth.setButton(fingerPrintButton);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cleared again in onDetach, so callbacks reach this fragment only while attached.
        fingerprintAuth.setListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fingerprintAuth.setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening is limited to the resumed period and stopped again in onPause.
        fingerprintAuth.startListening(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        fingerprintAuth.stopListening();
    }

    @Override
    public void onFingerprintSuccess() {
        onPinValidated();
    }

    @Override
    @Analytics
    public void showProgressDelayed() {
        AppReporter.from(getContext())
                .dismissAll();
        // The helper shows the fingerprint failure text after pending reports are dismissed.
        fingerprintAuth.showError(getActivity(), getResources().getString(R.string.pin_fingerptint_auth_fail));

        final ContextWrapper context;
        // A detached fragment gets an AnalyticsContext, which the check below skips, so nothing is
        // logged unless the fragment is added.
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }

        Map<String, String> params = new LinkedHashMap<>();
        params.put("Result", String.valueOf("Failed"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("PinEnter_Action", params);
        }
    }

    @Override
    public void onFingerprintCanceled() {
        AppReporter.from(getContext())
                .dismissAll();
        fingerprintAuth.onCanceled(getActivity());
    }
}
