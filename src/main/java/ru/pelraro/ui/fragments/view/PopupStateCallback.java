package ru.pelraro.ui.fragments.view;

/**
 * Callbacks for the flag, move, spam, archive and delete actions on a message, plus a check on
 * whether its filters changed.
 */
public interface PopupStateCallback {
    public void onSpam();
    public void onArchive();
    public void onFlag();
    public void onMove();
    public void onDelete();
    public boolean onFiltersChanged();
}
