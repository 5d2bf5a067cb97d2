/*
 * Builds four per-login key strings for push filtration folder sets. They are fixed at
 * construction and only read afterwards.
 */
package ru.pelraro.logic.content;

public class PushFiltrationKeys {

    private final String folderSetKey;
    private final String folderSetReservedKey;
    private final String folderSetWithNotificationsKey;
    private final String folderSetWithNotificationsReservedKey;

    /**
     * All keys share one prefix followed by the login. For login "user" the last key is
     * "push_filtration_folder_set_user_with_notifications_reserved". A null login is concatenated
     * as the text "null".
     */
    public PushFiltrationKeys(String login) {
        folderSetKey = "push_filtration_folder_set_" + login;
        folderSetReservedKey = "push_filtration_folder_set_" + login + "_reserved";
        folderSetWithNotificationsKey = "push_filtration_folder_set_" + login + "_with_notifications";
        folderSetWithNotificationsReservedKey = "push_filtration_folder_set_" + login + "_with_notifications_reserved";
    }

    public String getFolderSetWithNotificationsKey() {
        return folderSetWithNotificationsKey;
    }

    public String getFolderSetWithNotificationsReservedKey() {
        return folderSetWithNotificationsReservedKey;
    }

    public String getFolderSetKey() {
        return folderSetKey;
    }

    public String getFolderSetReservedKey() {
        return folderSetReservedKey;
    }
}
