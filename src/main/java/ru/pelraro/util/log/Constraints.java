/*
 * Builds the Constraint filters that mask values in text. A literal filter and a regex filter
 * replace matches outright. A format filter keeps a parameter's prefix and suffix but hides its
 * value. A violation filter masks a value wherever it appears outside every allowed format. Each
 * apply returns the input with matches replaced, by default with three asterisks. The format-based
 * filters share the regex built by getPattern, whose second group holds the value.
 */
package ru.pelraro.util.log;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.util.log.FilteringStrategy.Constraint;
import ru.pelraro.util.log.Formats.ParamFormat;

public class Constraints {

    public static final String DEFAULT_REPLACEMENT = "***";

    public static Constraint newTextConstraint(String val) {
        return new TextConstraint(val);
    }

    public static Constraint newRegexpConstraint(String pattern, String replacement) {
        return new RegexpConstraint(pattern, replacement);
    }

    public static Constraint newParamNamedConstraint(ParamFormat format) {
        return new FormatConstraint(format);
    }

    /**
     * The regex argument is turned into its string form and used as a literal value, not compiled
     * as a pattern.
     */
    public static Constraint newFormatViolationConstraint(Object regex, ParamFormat... allowedFormat) {
        return new FormatViolationConstraint(String.valueOf(regex), allowedFormat);
    }

    /**
     * Restricts unpredictable parameter usage only
     */
    private static class FormatViolationConstraint implements Constraint {

        private final List<Matcher> mMatchers = new ArrayList<Matcher>();
        private final String mValue;
        private final String mEncodedVal;
        private final String mAllowedPatterns;

        /**
         * Both the raw value and its URI-encoded form are filtered. One matcher is precompiled per
         * allowed format, and the hint text is only used by toString.
         */
        FormatViolationConstraint(String value, ParamFormat... formats) {
            mValue = value;
            mEncodedVal = Uri.encode(value);

            final StringBuilder hint = new StringBuilder();

            for (ParamFormat format : formats) {
                hint.append(format.getPrefix());
                hint.append("$val");
                hint.append(format.getSuffix());
                hint.append(' ');

                mMatchers.add(Pattern.compile(FormatConstraint.getPattern(format))
                        .matcher(""));
            }

            mAllowedPatterns = hint.toString();
        }

        @Override
        public String apply(String target) {
            target = filterValueInString(target, mValue);
            target = filterValueInString(target, mEncodedVal);

            return target;
        }

        private String filterValueInString(String str, String value) {
            // Replacement is all or nothing: if any occurrence falls outside an allowed format,
            // every occurrence is masked, including covered ones.
            if (str.contains(value) && !isSupportedByAnyFormat(str, value)) {
                str = str.replace(value, DEFAULT_REPLACEMENT);
            }

            return str;
        }

        private boolean isSupportedByAnyFormat(String str, String value) {
            if (value.isEmpty()) {
                return false;
            }

            // Every occurrence must be covered, including overlapping ones, since the search
            // restarts one character past each hit.
            for (int idx = str.indexOf(value); idx >= 0; idx = str.indexOf(value, idx + 1)) {
                if (!isCoveredAt(str, value, idx)) {
                    return false;
                }
            }

            return true;
        }

        /**
         * With a format whose prefix, symbols and suffix are id=, [0-9] and &, value 123 in
         * "id=123&" is covered at index 3. In "id=1234&" the greedy group is 1234, not 123, so 123
         * is not covered and the string becomes "id=***4&".
         */
        private boolean isCoveredAt(String str, String value, int start) {
            final int group = FormatConstraint.getValueGroupNum();

            for (Matcher matcher : mMatchers) {
                // The matchers are reset onto each input, so apply calls on one instance must not
                // overlap.
                matcher = matcher.reset(str);

                while (matcher.find()) {
                    if (matcher.start(group) == start && matcher.group(group).equals(value)) {
                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        public String toString() {
            return '{'
                    + "\"value\":\"" + mValue + "\", "
                    + "allowedFormats:\"" + mAllowedPatterns + "\""
                    + '}';
        }


        @Override
        public boolean equals(Object o) {

            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FormatViolationConstraint that = (FormatViolationConstraint) o;

            if (!mMatchers.equals(that.mMatchers)) return false;
            return mValue.equals(that.mValue);
        }

        @Override
        public int hashCode() {
            int result = mMatchers.hashCode();
            result = 31 * result + mValue.hashCode();
            return result;
        }

    }


    private static class FormatConstraint extends RegexpConstraint {

        FormatConstraint(ParamFormat format) {
            // $1 and $3 put the matched prefix and suffix back, so "id=123&" becomes "id=***&".
            super(getPattern(format), "$1" + DEFAULT_REPLACEMENT + "$3");
        }

        /**
         * Prefix, symbols and suffix are inserted as regex text; group 2 is the value only if the
         * prefix holds no capturing group of its own.
         */
        static String getPattern(ParamFormat format) {
            return '('
                    + format.getPrefix()
                    + ")(" + format.getSupportedSymbols() + "+)("
                    + format.getSuffix()
                    + ')';
        }

        static int getValueGroupNum() {
            return 2;
        }
    }

    private static class TextConstraint extends BaseConstraint {

        private final String mPattern;

        TextConstraint(String pattern) {
            mPattern = pattern;
        }

        @Override
        public String apply(String target) {
            // Literal, non-regex replacement of every occurrence with the stored mask.
            return target.replace(mPattern, getReplacement());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final TextConstraint that = (TextConstraint) o;
            return !(mPattern != null ? !mPattern.equals(that.mPattern) : that.mPattern != null);

        }

        @Override
        public int hashCode() {
            return mPattern != null ? mPattern.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "Restricted value: {" + mPattern + '}';
        }
    }


    private static class RegexpConstraint extends BaseConstraint {
        private final Matcher mMatcher;

        RegexpConstraint(String regexp, String replacement) {
            super(replacement);

            mMatcher = Pattern.compile(regexp).matcher("");
        }

        @Override
        public String apply(String target) {
            // reset points the reusable matcher at the new input; when find fails, the input is
            // returned unchanged without calling replaceAll.
            mMatcher.reset(target);

            if (mMatcher.find()) {
                // The replacement follows Matcher syntax: $n inserts a captured group, and a
                // literal $ or backslash must be escaped.
                target = mMatcher.replaceAll(getReplacement());
            }

            return target;
        }

        @Override
        public String toString() {
            return mMatcher.pattern().pattern();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final RegexpConstraint that = (RegexpConstraint) o;
            return mMatcher.equals(that.mMatcher);

        }

        @Override
        public int hashCode() {
            return mMatcher.hashCode();
        }
    }

    /**
     * Holds the replacement used by subclasses; the no-argument form uses the default mask.
     */
    abstract static class BaseConstraint implements Constraint {
        private final String mReplacement;

        BaseConstraint() {
            this(DEFAULT_REPLACEMENT);
        }

        BaseConstraint(String replacement) {
            mReplacement = replacement;
        }

        String getReplacement() {
            return mReplacement;
        }
    }
}
