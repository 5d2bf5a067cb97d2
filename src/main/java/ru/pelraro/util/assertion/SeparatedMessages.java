/*
 * Wraps MessageLines so that iteration places the separator between consecutive lines, never
 * before the first or after the last.
 */
package ru.pelraro.util.assertion;

import java.util.Iterator;

import ru.pelraro.util.assertion.Asserter.MessageLines;

class SeparatedMessages implements MessageLines {

    private final MessageLines source;

    private final String separator;

    SeparatedMessages(MessageLines source, String separator) {
        this.source = source;
        this.separator = separator;
    }

    @Override
    public Iterator<String> iterator() {
        // A new alternating iterator per call makes each iteration start at a value rather than a
        // separator.
        return new AlternatingIterator(source.iterator(), separator);
    }
}
