/*
 * Immutable, serializable triple of variable name, comparison clause and value. The string
 * constructor maps operator text to a Clause, and equals and hashCode compare all three fields
 * with null-safe checks, so two conditions built from the same parts compare equal and hash alike.
 */
package ru.pelraro.logic.markdown;

import java.io.Serializable;

public class Condition implements Serializable {

    public static final String UNDEFINED = "undefined";

    private final String mVariable;
    private final Clause mClause;
    private final String mValue;

    public enum Clause {
        GREATER, LESS, EQUAL, NOT_EQUAL, GREATER_OR_EQUAL, LESS_OR_EQUAL, MATCH
    }

    /**
     * Converts the operator text first: ("count", ">=", "3") yields a condition with clause
     * GREATER_OR_EQUAL. Unrecognised text gives a null clause.
     */
    public Condition(String variable, String clause, String value) {
        this(variable, parseClause(clause), value);
    }

    public Condition(String variable, Clause clause, String value) {
        mVariable = variable;
        mClause = clause;
        mValue = value;
    }

    public String getVariable() {
        return mVariable;
    }

    public Clause getClause() {
        return mClause;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Condition{");
        sb.append("mVariable='").append(mVariable).append('\'');
        sb.append(", mClause='").append(mClause).append('\'');
        sb.append(", mValue='").append(mValue).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Condition)) {
            return false;
        }

        Condition condition = (Condition) o;

        if (mVariable != null ? !mVariable.equals(condition.mVariable) : condition.mVariable != null) {
            return false;
        }
        if (mClause != condition.mClause) {
            return false;
        }
        // True only when both values are null or both are equal, matching the null handling of the
        // variable check above.
        return !(mValue != null ? !mValue.equals(condition.mValue) : condition.mValue != null);

    }

    @Override
    public int hashCode() {
        int result = mVariable != null ? mVariable.hashCode() : 0;
        result = 31 * result + (mClause != null ? mClause.hashCode() : 0);
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        return result;
    }

    /**
     * Accepts exactly the seven tokens below, case-sensitive, and returns null for any other text.
     * A null argument throws NullPointerException, because a switch on a String calls its
     * hashCode.
     */
    private static Clause parseClause(String rawClause) {
        switch (rawClause) {
            case ">":
                return Clause.GREATER;
            case "<":
                return Clause.LESS;
            case "==":
                return Clause.EQUAL;
            case "!=":
                return Clause.NOT_EQUAL;
            case "match":
                return Clause.MATCH;
            case ">=":
                return Clause.GREATER_OR_EQUAL;
            case "<=":
                return Clause.LESS_OR_EQUAL;
        }
        return null;
    }
}
