/*
 * Holds just enough about one switch toggle for a caller to restore its previous state.
 */
package ru.pelraro.logic.pushfilters;

/**
 * One recorded change of a push filter switch: which switch (a filter item or a whole group) and
 * the state it had before, so the change can be rolled back.
 */
public interface PushFilterAction {

    Type getType();

    long getItemId();

    boolean getPreviousState();

    enum Type {
        ITEM_CLICK,
        GROUP_CLICK
    }
}
