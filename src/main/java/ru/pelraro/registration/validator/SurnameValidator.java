/*
 * Reuses NameValidator's checks and swaps in the surname message resources through its three
 * message hooks.
 */
package ru.pelraro.registration.validator;

import android.content.Context;

import com.my.mail.R;

/**
 * Checks a last name as a first name is checked, with the last name's own messages.
 */
public class SurnameValidator extends NameValidator {

    public SurnameValidator(Context context) {
        super(context);
    }

    /**
     * Each hook only chooses the resource; the rule behind the message stays in NameValidator.
     */
    @Override
    protected int getSmallNameRes() {
        return R.string.surname_too_short;
    }

    @Override
    protected int getLongNameRes() {
        return R.string.surname_too_long;
    }

    @Override
    protected int getWrongCharsetRes() {
        return R.string.surname_invalid_chars;
    }
}
