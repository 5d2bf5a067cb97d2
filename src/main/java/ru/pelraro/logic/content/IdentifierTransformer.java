/*
 * Adapts Identifier objects to the raw Transformer interface by returning each one's id; input of
 * any other type fails the cast.
 */
package ru.pelraro.logic.content;

import org.apache.commons.collections4.Transformer;

import ru.pelraro.data.entities.Identifier;

public class IdentifierTransformer<T extends Comparable<T>> implements Transformer {
    @Override
    public Object transform(Object input) {
        return extractId((Identifier<T>) input);
    }

    public T extractId(Identifier<T> identifier) {
        return identifier.getId();
    }
}
