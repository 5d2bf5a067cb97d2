/*
 * Maps an index within a sequence, plus a per-index day test.
 */
package ru.pelraro.logic.content;

public interface SequenceIndexer {

    int getIndexWithinSequence(int index);

    boolean isDayWithinSequence(int index);
}
