/*
 * Keeps a running count and summed size of selected thumbnails. Nothing checks for repeats, so
 * callers must pair each selection with one deselection: sizes 100 and 250 give 2 and 350, and
 * removing the first leaves 1 and 250.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import java.io.Serializable;

public class SelectionInfo implements Serializable, SelectionSummary {

    private int mTotalItems;
    private long mTotalSize;

    @Override
    public long getTotalSize() {
        return mTotalSize;
    }

    @Override
    public int getTotalItems() {
        return mTotalItems;
    }

    void itemSelected(ThumbnailViewModel item) {
        mTotalItems++;
        mTotalSize += item.getSize();
    }

    void itemDeselected(ThumbnailViewModel item) {
        mTotalItems--;
        mTotalSize -= item.getSize();
    }

    void reset() {
        mTotalItems = 0;
        mTotalSize = 0;
    }
}
