/*
 * Adds a send date to the position info and overrides compareIds so the date is checked before the
 * inherited comparison.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;

/**
 * Position info of a mail message that sorts by the message's send date before its id.
 */
public class SendDateSortKey<T extends Comparable<T>> extends AdapterPositionInfo<T> {
    private final long sendDate;

    public SendDateSortKey(int relativePosition, int type, T itemId, long sendDate) {
        super(relativePosition, type, itemId);
        this.sendDate = sendDate;
    }

    public long getSendDate() {
        return sendDate;
    }

    @Override
    public int compareIds(@NonNull AdapterPositionInfo<T> other) {
        if (other instanceof SendDateSortKey && ((SendDateSortKey) other).sendDate != sendDate) {
            // Earlier dates sort first: 100 against 200 gives -1. Comparing with < instead of
            // subtracting avoids long overflow and truncation to int.
            return sendDate < ((SendDateSortKey) other).sendDate ? -1 : 1;
        }
        // Equal dates, or another key that has no date, fall back to the inherited id comparison.
        return super.compareIds(other);
    }
}
