/*
 * Evaluates one comparison clause between a variable's actual value and an expected value held as
 * text. It acts as a Variable.Visitor, so the variable itself picks the typed check through
 * visitInt, visitString or visitBoolean. Each visit method passes the value to the matching match
 * method, which parses the expected text for that type on every call and returns the result as a
 * Boolean. A clause that has no case for the type, such as MATCH on an int, ends in
 * VariableFormatException rather than false.
 */
package ru.pelraro.ui.fragments.adapter;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ru.pelraro.logic.markdown.Condition;
import ru.pelraro.logic.markdown.variable.Variable;
import ru.pelraro.logic.markdown.variable.VariableFormatException;

public class ClauseMatcher implements Variable.Visitor {
    private final String expected;
    private final Condition.Clause clause;

    public ClauseMatcher(String expected, Condition.Clause clause) {
        this.expected = expected;
        this.clause = clause;
    }

    /**
     * Integer.parseInt rejects text such as "5.0" or " 5", so such expected values fail here
     * before any clause is looked at. For example, expected "10" with GREATER and actual 12 gives
     * true.
     */
    public Boolean matchInt(int actual) throws VariableFormatException {
        int parsedExpected;
        try {
            parsedExpected = Integer.parseInt(expected);
        } catch (NumberFormatException e) {
            throw new VariableFormatException("Value '" + expected + "' is not a number");
        }
        switch (clause) {
            case EQUAL:
                return actual == parsedExpected;
            case NOT_EQUAL:
                return actual != parsedExpected;
            case GREATER:
                return actual > parsedExpected;
            case LESS:
                return actual < parsedExpected;
            case GREATER_OR_EQUAL:
                return actual >= parsedExpected;
            case LESS_OR_EQUAL:
                return actual <= parsedExpected;
        }
        // Reached for any clause without a case above, MATCH among them.
        throw new VariableFormatException("Unsupported clause " + clause);
    }

    public Boolean matchString(String actual) throws VariableFormatException {
        // The literal text "undefined" never matches under any clause, so NOT_EQUAL also yields
        // false for it.
        if (TextUtils.equals(actual, "undefined")) {
            return false;
        }

        switch (clause) {
            case EQUAL:
                return TextUtils.equals(actual, expected);
            case NOT_EQUAL:
                return !TextUtils.equals(actual, expected);
            case MATCH:
                try {
                    // expected is compiled as a regular expression on every call, and matches()
                    // needs the whole actual string to fit. For example, pattern "ab" against
                    // "abc" gives false.
                    Pattern pattern = Pattern.compile(expected);
                    Matcher matcher = pattern.matcher(actual);
                    return matcher.matches();
                } catch (PatternSyntaxException ex) {
                    throw new VariableFormatException("Pattern syntax error: " + ex.getMessage());
                }
        }
        throw new VariableFormatException("Unsupported clause " + clause);
    }

    public Boolean matchBoolean(boolean actual) throws VariableFormatException {
        // Boolean.valueOf yields true only for "true" in any letter case; every other text, null
        // included, counts as false instead of failing.
        boolean parsedExpected = Boolean.valueOf(expected);

        switch (clause) {
            case EQUAL:
                return parsedExpected == actual;
            case NOT_EQUAL:
                return parsedExpected != actual;
        }
        throw new VariableFormatException("Unsupported clause " + clause);
    }

    @Override
    public Object visitInt(int value) throws VariableFormatException {
        return matchInt(value);
    }

    @Override
    public Object visitString(String value) throws VariableFormatException {
        return matchString(value);
    }

    @Override
    public Object visitBoolean(boolean value) throws VariableFormatException {
        return matchBoolean(value);
    }
}
