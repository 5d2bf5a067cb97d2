/*
 * Lets one mark operation read and set both marks, and name their columns, whatever the entity.
 */
package ru.pelraro.logic.cmd;

/**
 * An entity whose read and flag marks a mark operation sets, with the names of the columns that
 * hold them.
 */
public interface CompositeCommandInterface {

    boolean isUnread();

    void setUnread(boolean unread);

    boolean isFlagged();

    void setFlagged(boolean flagged);

    String getReadMarkableFieldName();

    String getFlagMarkableFieldName();
}
