package ru.pelraro.logic.content;

/**
 * Refreshable components responds on the refresh call.
 */
public interface Refreshable {

    /**
     * Called to make the component reload its content.
     */
    void refresh();
}
