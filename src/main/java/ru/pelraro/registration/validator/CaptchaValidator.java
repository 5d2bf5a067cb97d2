/*
 * Checks a captcha answer: empty or null text gives captcha_empty, text with chars other than
 * ASCII letters and digits gives an invalid chars result naming them, and anything else is OK.
 */
package ru.pelraro.registration.validator;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import ru.pelraro.resources.AppResources;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V,
           logTag = "CaptchaValidator")
public class CaptchaValidator extends BaseStringValidator {

    private static final Log LOG = Log.getLog(CaptchaValidator.class);
    /**
     * The + makes adjacent disallowed chars within a token one reported entry.
     */
    private static final String PATTERN = "[^a-zA-Z0-9]+";


    public CaptchaValidator(Context context) {
        super(context);
    }

    @Override
    public Result getValidationResult(String data) {
        if (TextUtils.isEmpty(data)) {
            return new ResStrResult(AppResources.string.captcha_empty);
        }
        List<String> invalidChars = getInvalidChars(PATTERN, data);
        if (!invalidChars.isEmpty()) {
            return new InvalidCharsResult(AppResources.string.captcha_invalid_chars, invalidChars);
        }
        return new OkResult();
    }
}
