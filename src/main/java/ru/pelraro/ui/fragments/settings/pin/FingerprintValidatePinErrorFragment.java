/*
 * Adds fingerprint unlock to the wrong-PIN screen by mirroring the inherited PIN flow's lifecycle
 * onto one FingerprintAuthHelper owned by the fragment. The helper gets this fragment as listener
 * on attach and loses it on detach. It gets the fingerprint button once the view exists, and it
 * listens only between resume and pause. A recognised finger takes the same exit as a correct PIN,
 * onPinValidated. A failed match dismisses pending reports, shows the failure text through the
 * helper and logs a failed PIN entry, while a cancel dismisses reports and hands back to the
 * helper.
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

public class FingerprintValidatePinErrorFragment extends ValidatePinErrorFragment implements FingerprintListener {

    /**
     * Built in the constructor, so it exists before any lifecycle callback touches it.
     */
    private FingerprintAuthHelper fingerprintAuth;

    public FingerprintValidatePinErrorFragment() {
        fingerprintAuth = new FingerprintAuthHelper();
    }

    /**
     * Writes the count under the key that ValidatePinErrorFragment.onCreate reads back, so this
     * error screen keeps counting wrong PINs from the given value.
     */
    public static PinFragmentBase newInstanceWithFingerprint(int enterCount) {
        PinFragmentBase fragment = new FingerprintValidatePinErrorFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("extra_enter_count", enterCount);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        // Wraps the raw request code in RequestCode and passes everything else on unchanged.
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
        // Paired with onDetach, so the helper only calls back while this fragment is attached.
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
        // Paired with onPause: fingerprint listening runs only while the screen is in the
        // foreground.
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
        // Pending reports are dismissed first; then the helper shows the fingerprint failure
        // string.
        fingerprintAuth.showError(getActivity(), getResources().getString(R.string.pin_fingerptint_auth_fail));

        final ContextWrapper context;
        // When detached, an AnalyticsContext is used, and that is exactly the type the check below
        // skips, so the event is logged only while the fragment is added.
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
