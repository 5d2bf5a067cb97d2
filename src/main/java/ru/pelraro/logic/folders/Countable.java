/*
 * Reports how many of an implementer's items are currently selected.
 */
package ru.pelraro.logic.folders;

public interface Countable {

    int getSelectedCount();

}
