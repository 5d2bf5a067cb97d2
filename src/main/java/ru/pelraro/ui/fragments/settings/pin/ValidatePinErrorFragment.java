/*
 * Shows the PIN screen after a wrong entry, marks the stored PIN error flag, and counts further
 * wrong entries. The count comes from the arguments, is replaced by saved state after recreation,
 * and is written back on each save. Each entered PIN goes to the inherited checkPin, whose status
 * returns through onCheckPinResult. A valid PIN or a check error leaves through the parent's
 * handlers. A wrong PIN raises the count and then either opens a fresh error screen carrying it
 * or, on reaching four, records a lock time and opens the overflow screen.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.util.reporter.AppReporter;

public class ValidatePinErrorFragment extends PinFragmentBase {

    /**
     * Wrong entries counted so far; read in onCreate and onViewCreated and saved on each save.
     */
    private int enterCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            enterCount = getArguments().getInt("extra_enter_count");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        showTitleError(R.string.error_incorrect_pin);
        getStorage().setPinError(true);
        if (savedInstanceState != null) {
            // Saved state wins over the arguments, so a count raised before recreation is not
            // lost.
            enterCount = savedInstanceState.getInt("extra_enter_count");
        }
    }

    protected static PinFragmentBase newInstance(int enterCount) {
        PinFragmentBase fragment = new ValidatePinErrorFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("extra_enter_count", enterCount);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("extra_enter_count", enterCount);
    }

    @Override
    public String getFragmentTag() {
        return "VALIDATE_PIN_ERROR_FRAGMENT";
    }

    @Override
    public void onPinEntered(PinCode pinCode) {
        checkPin(pinCode);
    }

    @Override
    protected void onCheckPinResult(CheckPinStatus status) {
        super.onCheckPinResult(status);
        // Wrong-PIN example: a count of 1 becomes 2 and a new error screen gets 2, while a count
        // of 3 becomes 4 and the overflow screen follows instead.
        if (status.equals(CheckPinStatus.VALID)) {
            onPinValidated();
        } else if (status.equals(CheckPinStatus.ERROR)) {
            onPinValidationFailed();
        } else {
            enterCount++;
            // Too many wrong attempts: PIN entry gets locked
            if (enterCount == 4) {
                // The lock time is stored before navigating, under this screen's lock-time key.
                ValidatePinOverflowErrorFragment.saveLockTime(getContext(), getLockTimeKey());
                AppReporter.from(getContext())
                        .dismissAll();
                navigateTo(ValidatePinOverflowErrorFragment.newInstance());
            } else {
                AppReporter.from(getContext())
                        .dismissAll();
                navigateTo(ValidatePinErrorFactory.create(getContext(), enterCount));
            }
        }
    }
}
