package ru.pelraro.ui.fragments.mailbox;

import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * A view whose state can be saved and restored later.
 */
public interface RestorableView {
    void prepare();

    /**
     * Save the view state.
     */
    Parcelable saveState();

    /**
     * Restore view state.
     * @param parcelable with the view state.
     */
    void restoreState(@NonNull Parcelable parcelable);

    /**
     * @return true when there is a view state that can be restored.
     */
    boolean hasPendingState();

    /**
     * Clears whatever the view holds.
     */
    void clear();

    void refresh();
}
