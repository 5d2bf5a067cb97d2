/*
 * Contract for reporting a failed assertion with a header, with or without a cause, plus extra
 * message lines.
 */
package ru.pelraro.util.assertion;

public interface Asserter {

    void report(String header, Throwable error, MessageLines relatedErrors);

    void report(String header, MessageLines relatedErrors);

    public static interface MessageLines extends Iterable<String> {
    }
}
