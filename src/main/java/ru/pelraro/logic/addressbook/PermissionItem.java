/*
 * Pairs a text, which toString returns, with the READ_CONTACTS permission.
 */
package ru.pelraro.logic.addressbook;

import ru.pelraro.logic.content.Permission;

public class PermissionItem {
    private final String text;

    public PermissionItem(String text) {
        this.text = text;
    }

    public Permission getPermission() {
        return Permission.READ_CONTACTS;
    }

    @Override
    public String toString() {
        return text;
    }
}
