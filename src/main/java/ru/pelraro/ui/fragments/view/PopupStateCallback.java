package ru.pelraro.ui.fragments.view;

/**
 * Callbacks for showing, hiding and refreshing a popup, plus a check on whether its filters
 * changed.
 */
public interface PopupStateCallback {
    public void onShown2();
    public void onHidden();
    public void show2();
    public void hide();
    public void update();
    public boolean onFiltersChanged();
}
