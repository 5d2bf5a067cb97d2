/*
 * Repeats the PIN confirmation step with a mismatch message, for a second PIN that did not match
 * the first. It carries the first PIN in its arguments, and apart from the message and its tag it
 * works as the confirmation step.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.my.mail.R;

/**
 * The confirmation step again after a PIN that did not match the first one.
 */
public class SetPinErrorFragment extends SetPinConfirmFragment {

    /**
     * The first PIN goes into the fragment arguments, so it is kept if the fragment is re-created.
     */
    public static PinFragmentBase newInstance(PinCode firstPin) {
        PinFragmentBase fragment = new SetPinErrorFragment();
        Bundle args = new Bundle();
        args.putString("extra_entered_first_pin_code", firstPin.getPin());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The confirmation step is set up first, and the mismatch message then replaces its normal
        // state.
        super.onViewCreated(view, savedInstanceState);
        showError(R.string.pins_do_not_match);
    }

    @Override
    public String getFragmentTag() {
        return "SET_PIN_ERROR_FRAGMENT";
    }
}
