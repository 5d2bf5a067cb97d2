/*
 * Presents several MessageLines as one sequence: all lines of the first source, then those of the
 * next, in argument order.
 */
package ru.pelraro.util.assertion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.collections4.iterators.IteratorChain;

import ru.pelraro.util.assertion.Asserter.MessageLines;

class ConcatMessages implements MessageLines {

    private final MessageLines[] sources;

    public ConcatMessages(MessageLines... sources) {
        this.sources = sources;
    }

    public Iterator<String> iterator() {
        // Fresh iterators are taken from every source on each call, so the combined lines can be
        // iterated again if the sources allow it.
        final Collection<Iterator<? extends String>> iterators = new ArrayList<Iterator<? extends String>>(sources.length);
        for (MessageLines source : sources) {
            iterators.add(source.iterator());
        }
        return new IteratorChain<String>(iterators);
    }
}
