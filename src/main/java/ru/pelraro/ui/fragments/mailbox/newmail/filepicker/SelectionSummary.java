/*
 * Count and total size of the currently selected items.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

public interface SelectionSummary {
    int getTotalItems();

    long getTotalSize();
}
