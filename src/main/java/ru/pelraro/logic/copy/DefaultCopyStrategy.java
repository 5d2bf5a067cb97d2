/*
 * Falls back to the value's own equals, hashCode and toString. Its copy returns the same instance,
 * so subclasses override copy to make real copies.
 */
package ru.pelraro.logic.copy;

import java.util.Objects;

public class DefaultCopyStrategy<T> implements CopyStrategy<T> {
    @Override
    public int hashOf(T obj) {
        return Objects.hashCode(obj);
    }

    @Override
    public boolean isEqual(T o1, T o2) {
        return Objects.equals(o1, o2);
    }

    @Override
    public String stringOf(T o) {
        // Unlike hashOf, this throws on a null value.
        return o.toString();
    }

    @Override
    public T copy(T other) {
        return other;
    }

}
