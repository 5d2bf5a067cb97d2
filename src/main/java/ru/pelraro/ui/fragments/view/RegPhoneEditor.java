/*
 * Phone input that counts the digits after each edit and reports to registered
 * PhoneTextLengthChanged listeners whenever the count crosses the ten-digit minimum. The last
 * result is cached in correctPhone, so listeners hear only changes, and a newly added listener is
 * told the current state at once.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.registration.ui.PhoneTextLengthChanged;

/**
 * Phone number field that tells its listeners whether the number typed has enough digits.
 */
public class RegPhoneEditor extends EditText {

    private static final int MIN_PHONE_DIGITS = 10;

    private final List<PhoneTextLengthChanged> phoneLengthListeners = new ArrayList<>();
    private boolean correctPhone;

    public RegPhoneEditor(Context context) {
        this(context, null);
    }

    public RegPhoneEditor(Context context, AttributeSet attrs) {
        // Passing the platform editTextStyle keeps the standard EditText look when the view is
        // inflated from a layout.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public RegPhoneEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only digits count, so separators are ignored: "+7 (912) 345-67-8" holds ten
                // digits and passes.
                boolean correct = countDigits(s) >= MIN_PHONE_DIGITS;
                if (correct != correctPhone) {
                    correctPhone = correct;
                    for (PhoneTextLengthChanged listener : phoneLengthListeners) {
                        listener.onPhoneValidationChanged(correct);
                    }
                }
            }
        });
    }

    public void addPhoneLengthListener(PhoneTextLengthChanged listener) {
        phoneLengthListeners.add(listener);
        // The new listener hears the current state immediately, which is false until the text
        // reaches ten digits, so it need not wait for the next edit.
        listener.onPhoneValidationChanged(correctPhone);
    }

    public String getPhoneText() {
        return getText().toString();
    }

    private static int countDigits(CharSequence s) {
        int digits = 0;
        for (int i = 0; i < s.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits, such as Arabic-Indic ones.
            if (Character.isDigit(s.charAt(i))) {
                digits++;
            }
        }
        return digits;
    }
}
