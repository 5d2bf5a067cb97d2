/*
 * Contract for a component that can be told to refresh itself.
 */
package ru.pelraro.ui;

public interface Refreshable {
    public void refresh();
}
