/*
 * Value object holding three booleans, compared and hashed by all three.
 */
package ru.pelraro.logic.content;

import java.util.Objects;

public class TripleFlags {

    private final boolean first;
    private final boolean third;
    private final boolean second;

    /**
     * Parameters come in first, second, third order although the fields are declared first, third,
     * second; the declaration order only sets the order of the hash inputs, not equality.
     */
    public TripleFlags(boolean first, boolean second, boolean third) {
        this.first = first;
        this.third = third;
        this.second = second;
    }

    public boolean getSecond() {
        return second;
    }

    public boolean getFirst() {
        return first;
    }

    public boolean getThird() {
        return third;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TripleFlags flags = (TripleFlags) o;

        if (first != flags.first) return false;
        if (third != flags.third) return false;
        return second == flags.second;

    }

    @Override
    public int hashCode() {
        return Objects.hash(first, third, second);
    }
}
