/*
 * Validates a name: null or whitespace-only text is too short, and more than 40 chars is too long.
 * Control characters or " < > & : give an invalid chars result listing each one. Message ids come
 * from protected getters, so a subclass can reuse the checks with other messages.
 */
package ru.pelraro.registration.validator;

import android.content.Context;

import java.util.List;

import ru.pelraro.resources.AppResources;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V,
        logTag = "NameValidator")
public class NameValidator extends BaseStringValidator {

    private static final int MAX_NAME_LENGTH = 40;
    /**
     * With no + in the class, each offending char is its own entry.
     */
    protected static final String PATTERN_INVALID_CHARSET = "[\\x00-\\x1F\\x22\\x3C\\x3E\\x26\\x3A]"; // control characters and " < > & :

    private static final Log LOG = Log.getLog(NameValidator.class);

    public NameValidator(Context context) {
        super(context);
    }

    @Override
    public Result getValidationResult(String data) {
        // Trimming is used only for the emptiness test; the length limit below counts leading and
        // trailing spaces.
        if (data == null || data.trim().length() == 0) {
            return new UserDataValidator.ResStrResult(getSmallNameRes());
        }
        if (data.length() > MAX_NAME_LENGTH) {
            return new UserDataValidator.ResStrResult(getLongNameRes());
        }

        List<String> invalidChars = getInvalidChars(PATTERN_INVALID_CHARSET, data);
        if (!invalidChars.isEmpty()) {
            return new InvalidCharsResult(getWrongCharsetRes(), invalidChars);
        }
        return new UserDataValidator.OkResult();
    }

    protected int getSmallNameRes() {
        return AppResources.string.name_too_short;
    }

    protected int getLongNameRes() {
        return AppResources.string.name_too_long;
    }

    protected int getWrongCharsetRes(){
        return AppResources.string.name_invalid_chars;
    }

}
