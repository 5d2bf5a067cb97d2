/*
 * Yields the source values with the separator between them: a source of [a, b] gives a, separator,
 * b. hasNext only asks the source, so no separator follows the last value and an empty source
 * yields nothing.
 */
package ru.pelraro.util.assertion;

import java.util.Iterator;

class AlternatingIterator implements Iterator<String> {

    private static final int VALUE = 0;

    private static final int SEPARATOR = 1;

    /**
     * Toggles between VALUE and SEPARATOR; it starts at VALUE so the first element returned is a
     * source value.
     */
    private int position = VALUE;

    private final Iterator<String> source;

    private final String separator;

    public AlternatingIterator(Iterator<String> source, String separator) {
        this.source = source;
        this.separator = separator;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public String next() {
        return nextPart();
    }

    public String nextPart() {
        switch (position) {
            case VALUE: {
                position = SEPARATOR;
                return source.next();
            }
            case SEPARATOR: {
                position = VALUE;
                return separator;
            }
            // Unreachable while position only ever holds VALUE or SEPARATOR.
            default: {
                throw new IllegalStateException("Unknown state " + position);
            }
        }
    }
}
