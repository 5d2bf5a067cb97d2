/*
 * Validates an email login by running an ordered chain of checks and returning the result of the
 * first one that reports a problem. Each ValidatorFactory builds a fresh ResultValidator around
 * the input; isInvalid decides whether the chain stops, and collect builds the Result. The
 * constructor fixes the order: empty, too short, too long, Cyrillic letters, bad first char, bad
 * last char, disallowed chars, and last Default, which always stops the chain with an OK result.
 * Earlier checks guard later ones, so reordering can change messages or cause exceptions.
 */
package ru.pelraro.registration.validator;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.resources.AppResources;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V,
           logTag = "EmailValidator")
public class EmailValidator extends BaseStringValidator {

    private static final Log LOG = Log.getLog(EmailValidator.class);
    /** matches characters that are not allowed in an email login */
    private static final String EMAIL_PATTERN = "[^a-zA-Z0-9\\+\\.\\_\\-]+";
    /**
     * Inclusive upper limit: 31 chars pass, 32 give email_too_long.
     */
    private static final int MAX_EMAIL_LENGTH = 31;
    /**
     * Minimum length read from an integer resource for each instance, so it is an instance field
     * despite the constant-style name.
     */
    private final int MIN_EMAIL_LENGTH;
    private final Set<ValidatorFactory> mValidators;

    /**
     * These bounds cover the 32 basic Cyrillic letters of each case, which are contiguous in
     * Unicode; Ё and ё lie outside both ranges.
     */
    private static final char RUSSIAN_FIRST_UPPER_CASE_CHAR = 'А';
    private static final char RUSSIAN_LAST_UPPER_CASE_CHAR = 'Я';
    private static final char RUSSIAN_FIRST_LOWER_CASE_CHAR = 'а';
    private static final char RUSSIAN_LAST_LOWER_CASE_CHAR = 'я';

    public EmailValidator(Context context) {
        super(context);

        MIN_EMAIL_LENGTH = context.getResources().getInteger(AppResources.integer.min_email_length);
        // A LinkedHashSet keeps insertion order, which is the order the checks run in; none of the
        // factory classes override equals, so every added instance stays.
        mValidators = new LinkedHashSet<>();
        mValidators.add(new EmptyTextFactory());
        mValidators.add(new MinEmailLetterCountFactory(MIN_EMAIL_LENGTH));
        mValidators.add(new MaxEmailLetterCountFactory(MAX_EMAIL_LENGTH));
        mValidators.add(new RussianLetterFactory());
        mValidators.add(new IncorrectFirstLetterFactory());
        mValidators.add(new IncorrectLastLetterFactory());
        mValidators.add(new InvalidCharsFactory(this));
        mValidators.add(new DefFactory());
    }

    @Override
    public Result getValidationResult(String data) {
        for(ValidatorFactory collector : mValidators) {
            // Validators are built only when reached, so InvalidChars, which matches in its
            // constructor, never runs once an earlier check has failed.
            ResultValidator resultValidator = collector.create(data);
            if (resultValidator.isInvalid()) {
                return resultValidator.collect();
            }
        }
        // Reached only if no validator reports invalid, which cannot happen while Default is last
        // in the chain.
        throw new IllegalStateException("DefaultCollector must be added! Collectors = " + Arrays.asList(mValidators.toArray()));
    }

    /**
     * Factories are needed because each ResultValidator holds the text it checks, so a new one is
     * built per call.
     */
    private interface ValidatorFactory {

        ResultValidator create(String src);
    }

    private static class EmptyTextFactory implements ValidatorFactory {

        @Override
        public ResultValidator create(String src) {
            return new EmptyText(src);
        }
    }

    private static class InvalidCharsFactory implements ValidatorFactory {

        /**
         * The outer validator is kept to reach getInvalidChars and its space label.
         */
        private final BaseStringValidator mValidator;

        private InvalidCharsFactory(BaseStringValidator validator) {
            mValidator = validator;
        }

        @Override
        public ResultValidator create(String src) {
            return new InvalidChars(src, mValidator);
        }
    }

    private static class IncorrectFirstLetterFactory implements ValidatorFactory {

        @Override
        public ResultValidator create(String src) {
            return new IncorrectFirstLetter(src);
        }
    }

    private static class RussianLetterFactory implements ValidatorFactory {

        @Override
        public ResultValidator create(String src) {
            return  new RussianLetter(src);
        }
    }

    private static class MinEmailLetterCountFactory implements ValidatorFactory {

        private final int minEmailLength;

        private MinEmailLetterCountFactory(int minLength) {
            minEmailLength = minLength;
        }

        @Override
        public ResultValidator create(String src) {
            return new MinEmailLetterCount(src, minEmailLength);
        }
    }

    private static class MaxEmailLetterCountFactory implements ValidatorFactory {

        private final int mEmailLength;

        private MaxEmailLetterCountFactory(int mMaxTextLength) {
            mEmailLength = mMaxTextLength;
        }

        @Override
        public ResultValidator create(String src) {
            return new MaxEmailLetterCount(src, mEmailLength);
        }
    }

    private static class IncorrectLastLetterFactory implements ValidatorFactory {

        @Override
        public ResultValidator create(String src) {
            return new IncorrectLastLetter(src);
        }
    }

    private static class DefFactory implements ValidatorFactory {

        @Override
        public ResultValidator create(String src) {
            return new Default(src);
        }
    }

    /**
     * Base of every check: it stores the text under test, isInvalid says whether the chain should
     * stop here, and collect gives the Result to return.
     */
    private static abstract class ResultValidator {

        private final String mSrc;

        protected ResultValidator(String src) {
            mSrc = src;
        }

        protected String getSrc() {
            return mSrc;
        }

        abstract boolean isInvalid();

        abstract Result collect();

    }

    private static class EmptyText extends ResultValidator {

        protected EmptyText(String src) {
            super(src);
        }

        @Override
        public boolean isInvalid() {
            // TextUtils.isEmpty also treats null as empty, so the later checks, which call length
            // and charAt, never see null or an empty string.
            return TextUtils.isEmpty(getSrc());
        }

        @Override
        public Result collect() {
            return new ResStrResult(AppResources.string.email_empty);
        }
    }

    private static class InvalidChars extends ResultValidator {

        private final List<String> mChars;

        private InvalidChars(String src, BaseStringValidator collector) {
            super(src);
            // Matching happens here, at construction, against EMAIL_PATTERN; the list is empty
            // when every char is an ASCII letter, digit, +, ., _ or -.
            mChars = collector.getInvalidChars(EMAIL_PATTERN, src);
        }

        @Override
        public boolean isInvalid() {
            return mChars.size() > 0;
        }

        @Override
        public Result collect() {
            return new InvalidCharsResult(AppResources.string.email_invalid_chars, mChars);
        }
    }

    private static abstract class MaxMinLength extends ResultValidator {

        /**
         * The limit the subclass compares against, a minimum or maximum depending on the subclass.
         */
        private final int mAccountLength;

        protected MaxMinLength(String src, int emailLength) {
            super(src);
            mAccountLength = emailLength;
        }

        public int getAccountLength() {
            return mAccountLength;
        }
    }

    private static class MinEmailLetterCount extends MaxMinLength {

        protected MinEmailLetterCount(String src, int emailLength) {
            super(src, emailLength);
        }

        @Override
        public boolean isInvalid() {
            // Lengths count UTF-16 chars, so a char outside the BMP counts as two.
            return getSrc().length() < getAccountLength();
        }

        @Override
        public Result collect() {
            return new ResStrResult(AppResources.string.email_too_short);
        }
    }

    private static class MaxEmailLetterCount extends MaxMinLength {

        protected MaxEmailLetterCount(String src, int emailLength) {
            super(src, emailLength);
        }

        @Override
        public boolean isInvalid() {
            return getSrc().length() > getAccountLength();
        }

        @Override
        public Result collect() {
            return new ResStrResult(AppResources.string.email_too_long);
        }
    }

    private static class RussianLetter extends ResultValidator {

        protected RussianLetter(String src) {
            super(src);
        }

        @Override
        public boolean isInvalid() {
            return hasRussianLetter(getSrc());
        }

        @Override
        public Result collect() {
            return new ResStrResult(AppResources.string.email_russian_letters);
        }

        private boolean hasRussianLetter(String text) {
            char[] characters = text.toCharArray();
            for (char ch : characters) {
                // The boxed Character is unboxed again in the range comparisons, so the test is on
                // the plain char value.
                if (isRussian(Character.valueOf(ch))) {
                    return true;
                }
            }
            return false;
        }

        private boolean isRussian(Character ch) {
            return (ch >= RUSSIAN_FIRST_LOWER_CASE_CHAR && ch <= RUSSIAN_LAST_LOWER_CASE_CHAR)
                    || (ch >= RUSSIAN_FIRST_UPPER_CASE_CHAR && ch <= RUSSIAN_LAST_UPPER_CASE_CHAR);
        }
    }

    private static abstract class IncorrectBorderLetters extends ResultValidator {

        protected IncorrectBorderLetters(String src) {
            super(src);
        }

        @Override
        public boolean isInvalid() {
            char character = getChar(getSrc());
            // Only ASCII letters and digits are accepted at the border: ".abc" fails the
            // first-char check and "abc_" the last-char check, both before the general invalid
            // chars check.
            return !isDigit(character) && !isLetter(character);
        }

        protected abstract int getResId();

        protected abstract char getChar(String src);

        @Override
        public Result collect() {
            return new ResStrResult(getResId());
        }

        private boolean isDigit(char ch) {
            return ch >= '0' && ch <= '9';
        }

        protected boolean isLetter(char ch) {
            return ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z';
        }
    }

    private static class IncorrectFirstLetter extends IncorrectBorderLetters {

        protected IncorrectFirstLetter(String src) {
            super(src);
        }

        @Override
        protected int getResId() {
            return AppResources.string.email_incorrect_first_letter;
        }

        @Override
        protected char getChar(String src) {
            // Safe because EmptyText runs earlier in the chain and stops on empty input.
            return src.charAt(0);
        }
    }

    private static class IncorrectLastLetter extends IncorrectBorderLetters {


        protected IncorrectLastLetter(String src) {
            super(src);
        }

        @Override
        protected int getResId() {
            return AppResources.string.email_incorrect_last_letter;
        }

        @Override
        protected char getChar(String src) {
            // For a one-char text this reads the same char as IncorrectFirstLetter.
            return src.charAt(src.length() - 1);
        }

    }

    private static class Default extends ResultValidator {

        protected Default(String src) {
            super(src);
        }

        @Override
        public boolean isInvalid() {
            // Always reports invalid so the loop stops here and returns OkResult; any check added
            // after it never runs.
            return true;
        }

        @Override
        public Result collect() {
            return new OkResult();
        }
    }

}
