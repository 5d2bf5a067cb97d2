/*
 * Filter for mailbox profiles, usable with commons-collections predicates. It tests a profile's
 * login against an optional regular expression.
 */
package ru.pelraro.ui.auth;

import org.apache.commons.collections4.Predicate;

import java.util.regex.Pattern;

import ru.pelraro.data.entities.MailboxProfile;

/**
 * Keeps the profiles whose login matches the pattern; with no pattern, every profile.
 */
public class LoginPatternPredicate implements Predicate<MailboxProfile> {

    private final Pattern mPattern;

    public LoginPatternPredicate(Pattern pattern) {
        mPattern = pattern;
    }

    @Override
    public boolean evaluate(MailboxProfile profile) {
        // A null pattern lets every profile through, even one without a login; otherwise a null
        // login fails, and matches() needs the whole login to match, so "a.*" keeps "abc" but not
        // "xabc".
        return mPattern == null || (profile.getLogin() != null && mPattern.matcher(profile.getLogin()).matches());
    }
}
