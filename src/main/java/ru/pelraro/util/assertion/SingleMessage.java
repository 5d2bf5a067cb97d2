/*
 * MessageLines with exactly one line, the value's toString taken when iteration starts; a null
 * value throws NullPointerException at that point.
 */
package ru.pelraro.util.assertion;

import java.util.Collections;
import java.util.Iterator;

import ru.pelraro.util.assertion.Asserter.MessageLines;

class SingleMessage implements MessageLines {
    private final Object value;

    public SingleMessage(Object value) {
        this.value = value;
    }

    @Override
    public Iterator<String> iterator() {
        return Collections.singleton(value.toString()).iterator();
    }
}
