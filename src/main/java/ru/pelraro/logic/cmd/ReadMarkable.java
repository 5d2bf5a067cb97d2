/*
 * Contract for objects whose unread flag can be read and set, and which also name the field that
 * holds it.
 */
package ru.pelraro.logic.cmd;

public interface ReadMarkable {
    void setUnread(boolean isUnread);

    boolean isUnread();

    String getReadMarkableFieldName();
}
