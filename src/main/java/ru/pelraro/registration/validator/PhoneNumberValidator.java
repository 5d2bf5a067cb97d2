/*
 * Accepts a phone number only when the whole string matches PHONE_PATTERN, and reports the
 * invalid-phone message otherwise.
 */
package ru.pelraro.registration.validator;

import android.content.Context;
import android.text.TextUtils;

import com.my.mail.R;

/**
 * Checks a phone number: digits only, with an optional leading '+', 10 to 15 digits long.
 */
public class PhoneNumberValidator extends BaseStringValidator {

    /**
     * matches() needs the whole string to fit: "+1234567890" passes, while "123 456 7890" (it has
     * spaces) and "123456789" (nine digits) fail.
     */
    private static final String PHONE_PATTERN = "\\+?[0-9]{10,15}";

    public PhoneNumberValidator(Context context) {
        super(context);
    }

    @Override
    public Result getValidationResult(String data) {
        if (TextUtils.isEmpty(data) || !data.matches(PHONE_PATTERN)) {
            return new UserDataValidator.ResStrResult(R.string.sms_auth_invalid_phone);
        }
        return new UserDataValidator.OkResult();
    }
}
