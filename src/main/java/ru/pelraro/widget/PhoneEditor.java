/*
 * A phone input that looks only at the digits of its text. After every edit it checks whether
 * there are 10 to 15 digits and calls the listener only when that answer flips. getPhoneNumber and
 * maskPhone use the same digit filter, digitsOf, to build the number and to hide all but its last
 * four digits.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import ru.pelraro.registration.ui.PhoneTextLengthChanged;

/**
 * A phone number field. The number counts as valid with 10 to 15 digits; the listener hears each
 * time that changes.
 */
public class PhoneEditor extends AppCompatEditText {

    private static final int MIN_DIGITS = 10;
    private static final int MAX_DIGITS = 15;

    private PhoneTextLengthChanged listener;
    /**
     * Starts false, matching an empty field. The listener is called only when a new check differs
     * from this value.
     */
    private boolean valid;

    public PhoneEditor(Context context) {
        super(context);
        init();
    }

    public PhoneEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The phone input type chooses the keyboard but does not filter pasted text, which is why
        // digits are filtered wherever the text is read.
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
                // afterTextChanged runs for every change, setText included, so validity follows
                // text set in code as well as typed text.
                updateValidity();
            }
        });
    }

    /**
     * The listener hears of the next change of validity, not of the current one.
     */
    public void setPhoneTextLengthChangedListener(PhoneTextLengthChanged listener) {
        // A null listener stops notifications; validity is still tracked.
        this.listener = listener;
    }

    /**
     * The number as "+" and digits, e.g. "+7 (916) 123-45-67" gives "+79161234567".
     */
    public String getPhoneNumber() {
        // Separators such as spaces, brackets, dashes and a typed plus are dropped. A field with
        // no digits gives an empty string rather than a lone plus.
        String digits = digitsOf(String.valueOf(getText()));
        return digits.isEmpty() ? "" : "+" + digits;
    }

    /**
     * Replaces the digits of the phone with the mask character, except the first visibleStart
     * characters and the last four digits; other characters stay.
     */
    public static String maskPhone(String phone, int visibleStart, char mask) {
        if (phone == null) {
            return null;
        }
        // digitsLeft counts the digits from the current one to the end, which is how the last four
        // are recognised. For example, "+7 916 1234567" with visibleStart 3 and mask '*' keeps the
        // 7 at index 1, masks 916123 and keeps 4567, giving "+7 *** ***4567".
        int digitsLeft = digitsOf(phone).length();
        StringBuilder result = new StringBuilder(phone.length());
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (Character.isDigit(c)) {
                // visibleStart is compared with the character index, not a digit count, so
                // separators before it count toward it.
                result.append(i >= visibleStart && digitsLeft > 4 ? mask : c);
                digitsLeft--;
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    private void updateValidity() {
        boolean nowValid = isValidPhone();
        // Comparing with the last reported answer keeps edits that stay within the range from
        // calling the listener again.
        if (nowValid != valid) {
            valid = nowValid;
            if (listener != null) {
                listener.onPhoneValidationChanged(valid);
            }
        }
    }

    private boolean isValidPhone() {
        // Counts digits only. For example, "+7 (916) 123-45-67" has 11 digits and is valid, while
        // 9 or 16 digits are not.
        int length = digitsOf(String.valueOf(getText())).length();
        return length >= MIN_DIGITS && length <= MAX_DIGITS;
    }

    private static String digitsOf(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits.append(text.charAt(i));
            }
        }
        return digits.toString();
    }
}
