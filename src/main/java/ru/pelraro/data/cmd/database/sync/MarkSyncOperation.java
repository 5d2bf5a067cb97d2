/*
 * Pairs each folder-wide mark with the mark name and the value sent to the server; of converts a
 * logic-layer MarkOperation into it.
 */
package ru.pelraro.data.cmd.database.sync;

import ru.pelraro.logic.cmd.MarkOperation;

/**
 * A mark of all the letters of a folder, kept until the server has it: the mark (unread or flag)
 * and whether it is set or cleared.
 */
public enum MarkSyncOperation {
    SET_UNREAD("unread", true),
    UNSET_UNREAD("unread", false),
    SET_FLAG("flag", true),
    UNSET_FLAG("flag", false);

    private final String name;
    private final boolean value;

    MarkSyncOperation(String name, boolean value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The mark's name as the server takes it: "unread" or "flag".
     */
    public String getMarkName() {
        return name;
    }

    /**
     * true sets the mark, false clears it.
     */
    public boolean getValue() {
        return value;
    }

    /**
     * Any MarkOperation other than the three listed maps to UNSET_FLAG; a null operation throws
     * NullPointerException in the switch.
     */
    public static MarkSyncOperation of(MarkOperation operation) {
        switch (operation) {
            case UNREAD_SET:
                return SET_UNREAD;
            case UNREAD_UNSET:
                return UNSET_UNREAD;
            case FLAG_SET:
                return SET_FLAG;
            default:
                return UNSET_FLAG;
        }
    }
}
