/*
 * Pairs a uid source with a list of integer uids; the list is kept as passed, not copied.
 */
package ru.pelraro.data.cmd.imap;

import java.util.List;

class UidsBatch {

    private UidsSource source;
    private List<Integer> uids;

    public UidsBatch(UidsSource source, List<Integer> uids) {
        this.source = source;
        this.uids = uids;
    }

    public UidsSource getSource() {
        return source;
    }

    public List<Integer> getUids() {
        return uids;
    }
}
