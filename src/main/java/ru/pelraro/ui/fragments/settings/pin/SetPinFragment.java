/*
 * First step of setting a PIN: it shows the prompt, keeps the error line's space empty, and hands
 * the typed code to the confirmation step.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.my.mail.R;

/**
 * First step of setting a PIN: the new PIN is typed once, then confirmed on the next step.
 */
public class SetPinFragment extends PinFragmentBase {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        showTitle(R.string.enter_new_pin);
        // INVISIBLE rather than GONE, so the layout keeps the error line's space and does not jump
        // when an error shows later.
        setErrorVisibility(View.INVISIBLE);
    }

    @Override
    public void onPinEntered(PinCode code) {
        // The first PIN is not saved here; it only travels to the confirmation step.
        navigateTo(SetPinConfirmFragment.newInstance(code));
    }

    @Override
    public String getFragmentTag() {
        return "SET_PIN_FRAGMENT";
    }
}
