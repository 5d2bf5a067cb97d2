/*
 * First PIN prompt: it clears the stored PIN error flag and sends each entered PIN to checkPin. A
 * valid PIN or a check error exits through the parent, and a wrong PIN opens the error screen with
 * a count of zero.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ru.pelraro.util.reporter.AppReporter;

public class ValidatePinFragment extends PinFragmentBase {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        showTitleErrorOnly();
        getStorage().setPinError(false);
    }

    @Override
    public String getFragmentTag() {
        return "VALIDATE_PIN_FRAGMENT";
    }

    @Override
    public void onPinEntered(PinCode pinCode) {
        checkPin(pinCode);
    }

    @Override
    protected void onCheckPinResult(CheckPinStatus status) {
        super.onCheckPinResult(status);
        if (status.equals(CheckPinStatus.VALID)) {
            onPinValidated();
        } else if (status.equals(CheckPinStatus.ERROR)) {
            onPinValidationFailed();
        } else {
            AppReporter.from(getContext())
                    .dismissAll();
            // A count of zero starts the wrong-entry tally that the error screen raises on each
            // further wrong PIN.
            navigateTo(ValidatePinErrorFactory.create(getContext(), 0));
        }
    }
}
