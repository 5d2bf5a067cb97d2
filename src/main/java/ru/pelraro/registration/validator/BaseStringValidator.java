/*
 * Shared base for string validators: it reads a localized space label once and collects the
 * distinct pattern matches found in a text's tokens. It also supplies a result type that appends
 * those matches to an error message. Subclasses call getInvalidChars with their own pattern and
 * wrap a non-empty list in InvalidCharsResult.
 */
package ru.pelraro.registration.validator;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.resources.AppResources;
import ru.pelraro.registration.Token;
import ru.pelraro.registration.utils.TokenParser;
import ru.pelraro.util.log.Log;

public abstract class BaseStringValidator extends UserDataValidator<String> {
    private static final String space = " ";


    protected final String mSpaceLabel;


    protected BaseStringValidator(Context context) {
        mSpaceLabel = context.getString(AppResources.string.space_label);
    }


    public String getSpaceLabel() {
        return mSpaceLabel;
    }

    /**
     * Each match of the pattern in each token's text is one entry, kept once in first-seen order;
     * with a pattern ending in +, a run of adjacent matching chars is a single entry. Only a match
     * equal to one space is replaced by the space label.
     */
    protected List<String> getInvalidChars(String pattern, String source) {
        List<Token> tokens = TokenParser.parse(source);
        List<String> result = new ArrayList<String>();

        Pattern invalidPattern = Pattern.compile(pattern);
        Matcher matcher;
        for (Token token : tokens) {
            matcher = invalidPattern.matcher(token.get());
            while (matcher.find()) {
                String charString = matcher.group(0);
                if(charString.equals(space)) {
                    charString = getSpaceLabel();
                }
                if (!result.contains(charString)) {
                    result.add(charString);
                }
            }
        }
        return result;
    }


    public static class InvalidCharsResult extends UserDataValidator.ResStrResult {
        private final Log LOG = Log.getLog(InvalidCharsResult.class);

        List<String> charsList;

        InvalidCharsResult(int res, List<String> invalidChars) {
            super(res);
            // A non-empty list is required because getErrorMessage reads the first and last
            // entries.
            if (invalidChars.isEmpty()) {
                throw new IllegalArgumentException("charsList must be not empty");
            }
            charsList = invalidChars;
        }

        @Override
        public String getErrorMessage(Context context) {
            String errorMessage = super.getErrorMessage(context);
            if (charsList.size() == 1) {
                errorMessage += " " + charsList.get(0);
            } else {
                // For [a, b, c] this yields the message, then "a, b", the localized conjunction
                // and "c".
                errorMessage += " " + TextUtils.join(", ", charsList.subList(0, charsList.size() -1))
                        + " " + context.getString(AppResources.string.conjunction_and) + " " + charsList.get(charsList.size() -1);
            }
            return errorMessage;
        }

        public List<String> getCharsList() {
            return charsList;
        }
    }
}
