/*
 * Second step of setting a PIN: it receives the first PIN in its arguments and asks the user to
 * enter it again. On a match the PIN is saved through SavePinEvent with the delayed progress
 * indicator. When saving completes, the progress is hidden and onPinValidated finishes the
 * activity with RESULT_OK. On a mismatch it shows the reporter and navigates to
 * SetPinErrorFragment with the first PIN. The first PIN survives recreation through saved state.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.util.reporter.AppReporter;

public class SetPinConfirmFragment extends PinFragmentBase {

    private PinCode firstPin;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read from the arguments that newInstance writes under the same key.
            String pin = getArguments().getString("extra_entered_first_pin_code");
            if (!TextUtils.isEmpty(pin)) {
                firstPin = new PinCode(pin);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        showTitle(R.string.reenter_pin);
        setErrorVisibility(View.INVISIBLE);
        // Runs after onCreate, so a PIN from saved state replaces the one read from the arguments.
        restoreFirstPin(savedInstanceState);
    }

    protected void restoreFirstPin(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String pin = savedInstanceState.getString("extra_entered_first_pin_code");
            firstPin = new PinCode(pin);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the argument, so restoreFirstPin reads it back.
        outState.putString("extra_entered_first_pin_code", firstPin.getPin());
    }

    @Override
    public void onPinEntered(PinCode code) {
        if (firstPin.equals(code)) {
            saveNewPin(code);
        } else {
            AppReporter.from(getContext()).show();
            // The error screen gets the first PIN, so the user can retry against it without
            // choosing again.
            navigateTo(SetPinErrorFragment.newInstance(firstPin));
        }
    }


    private void saveNewPin(PinCode code) {
        getAccessProvider().execute(new SavePinEvent(this, code));
        setProgressVisible(true);
    }

    private void onPinSaved() {
        setProgressVisible(false);
        // The explicit super call runs the base success path: validate, RESULT_OK and finish.
        super.onPinValidated();
    }

    @Override
    public String getFragmentTag() {
        return "SET_PIN_CONFIRM_FRAGMENT";
    }

    /**
     * The PIN is stored as text in the arguments, so a fragment recreated by the system still gets
     * it in onCreate.
     */
    public static PinFragmentBase newInstance(PinCode code) {
        PinFragmentBase fragment = new SetPinConfirmFragment();
        Bundle args = new Bundle();
        args.putString("extra_entered_first_pin_code", code.getPin());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Works like CheckPinEvent but calls savePin. Its completion callback reaches the private
     * onPinSaved, which the nested class can access.
     */
    private static class SavePinEvent extends FragmentAccessEvent<SetPinConfirmFragment, MailContentApi.CompletedCallback> {

        private static final long serialVersionUID = 343423575267236653L;
        private final PinCode mPin;

        protected SavePinEvent(SetPinConfirmFragment fragment, PinCode pin) {
            super(fragment);
            mPin = pin;
        }

        @Override
        public void access(AccessCallBackHolder root) throws AccessibilityException {
            getDataManagerOrThrow().savePin(mPin, this);
        }

        @NonNull
        @Override
        protected MailContentApi.CompletedCallback getCallHandler(@NonNull final SetPinConfirmFragment fragment) {
            return new MailContentApi.CompletedCallback() {
                @Override
                public void onCompleted() {
                    fragment.onPinSaved();
                }
            };
        }
    }
}
