/*
 * Immutable result of ImapValuesConverter.parsePartId: the FullUid parsed from the message id
 * after '@' and the indexes before it.
 */
package ru.pelraro.data.cmd.imap;

import java.util.ArrayList;
import java.util.List;

/**
 * A part id decoded: the message it belongs to and the indexes leading from the message's root
 * part down to the part.
 */
class MessagePartPath {

    private final FullUid fullUid;
    private final List<Integer> indexes;

    public MessagePartPath(FullUid fullUid, List<Integer> indexes) {
        this.fullUid = fullUid;
        this.indexes = indexes;
    }

    public FullUid getFullUid() {
        return fullUid;
    }

    /**
     * Returns a copy the caller may change.
     */
    public List<Integer> getIndexes() {
        // The copy keeps the stored list unchanged when a caller edits what it gets; an empty list
        // comes from a part id with nothing before '@'.
        return new ArrayList<>(indexes);
    }
}
