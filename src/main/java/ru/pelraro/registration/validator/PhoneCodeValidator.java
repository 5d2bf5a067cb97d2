/*
 * Accepts a phone code only when it is non-empty and made entirely of ASCII digits; null or empty
 * text gives phone_code_empty, and anything else gives phone_code_invalid.
 */
package ru.pelraro.registration.validator;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

import ru.pelraro.resources.AppResources;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V,
           logTag = "PhoneCodeValidator")
public class PhoneCodeValidator extends BaseStringValidator {

    private static final Log LOG = Log.getLog(PhoneCodeValidator.class);
    private static final String PATTERN = "[0-9]+";


    public PhoneCodeValidator(Context context) {
        super(context);
    }

    @Override
    public Result getValidationResult(String data) {
        if (TextUtils.isEmpty(data)) {
            return new ResStrResult(AppResources.string.phone_code_empty);
        }
        // matches() requires the whole string to fit, so "12a" is rejected; [0-9] covers ASCII
        // digits only, so digits of other scripts fail too.
        if (Pattern.compile(PATTERN).matcher(data).matches()) {
            return new OkResult();
        } else {
            return new ResStrResult(AppResources.string.phone_code_invalid);
        }
    }
}
