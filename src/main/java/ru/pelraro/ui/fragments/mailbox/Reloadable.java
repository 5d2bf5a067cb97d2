/*
 * Contract for objects that can reload their contents on request.
 */
package ru.pelraro.ui.fragments.mailbox;

public interface Reloadable {
    void reload();
}
