/*
 * Immutable holder of three ints, used wherever a FileTypeResolver.Item is expected. It does not
 * override equals or hashCode, so two triples with the same values are still different objects to
 * collections.
 */
package ru.pelraro.logic.content;

import ru.pelraro.filemanager.media.FileTypeResolver;

/**
 * This class is special to ease wrapping triple of integer values.
 */
public class IntTriple implements FileTypeResolver.Item {

    private final int first;
    private final int second;
    private final int third;

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public int getFirst() {
        return first;
    }

    public int getThird() {
        return third;
    }

    public int getSecond() {
        return second;
    }
}
