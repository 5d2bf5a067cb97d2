/*
 * Gives read and write access to a flagged state plus an associated field name.
 */
package ru.pelraro.logic.cmd;

public interface Flaggable {

    String getFlagMarkableFieldName();

    boolean isFlagged();

    void setFlagged(boolean flagged);

}
