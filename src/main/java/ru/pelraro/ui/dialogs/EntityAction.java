/*
 * Maps each bulk mail action to three request codes, one for each target kind (single mail,
 * thread, common), and converts between a request code and its action or kind.
 */
package ru.pelraro.ui.dialogs;

import ru.pelraro.ui.RequestCode;

public enum EntityAction {

    MOVE(RequestCode.MOVE_MAIL, RequestCode.MOVE_THREAD, RequestCode.MOVE_COMMON),
    SPAM(RequestCode.SPAM_MAIL, RequestCode.SPAM_THREAD, RequestCode.SPAM_COMMON),
    UNSPAM(RequestCode.UNSPAM_MAIL, RequestCode.UNSPAM_THREAD, RequestCode.UNSPAM_COMMON),
    REMOVE(RequestCode.REMOVE_MAIL, RequestCode.REMOVE_THREAD, RequestCode.REMOVE_COMMON),
    REMOVE_FROM_TRASH(RequestCode.REMOVE_FROM_TRASH_MAIL, RequestCode.REMOVE_FROM_TRASH_THREAD, RequestCode.REMOVE_FROM_TRASH_COMMON),
    ARCHIVE(RequestCode.ARCHIVE_MAIL, RequestCode.ARCHIVE_THREAD, RequestCode.ARCHIVE_COMMON),
    UNSUBSCRIBE(RequestCode.UNSUBSCRIBE_MAIL, RequestCode.UNSUBSCRIBE_THREAD, RequestCode.UNSUBSCRIBE_COMMON)
    ;

    /**
     * Indexed by Entity ordinal, so index 0 is mail, 1 is thread and 2 is common; getCode and
     * getEntity both depend on this order matching the Entity declaration.
     */
    private final RequestCode[] mCodes;

    EntityAction(RequestCode mailCode, RequestCode threadCode, RequestCode commonCode) {
        mCodes = new RequestCode[] { mailCode, threadCode, commonCode };
    }

    public enum Entity {
        MAIL, THREAD, COMMON
    }

    /**
     * A linear scan over all actions and their codes; an unknown code returns null.
     */
    public static EntityAction from(RequestCode code) {
        for (EntityAction action : EntityAction.values()) {
            for (RequestCode currentCode : action.mCodes) {
                if (currentCode == code) {
                    return action;
                }
            }
        }
        return null;
    }

    /**
     * The code's position in mCodes picks the kind, so SPAM_THREAD, found at index 1 of SPAM,
     * yields THREAD; the method returns null if no action holds the code.
     */
    public static Entity getEntity(RequestCode code) {
        for (EntityAction action : EntityAction.values()) {
            Entity result;
            for (int i = 0; i < action.mCodes.length; i++) {
                if (action.mCodes[i] == code) {
                    result = Entity.values()[i];
                    return result;
                }
            }
        }
        return null;
    }

    public RequestCode getCode(Entity entity) {
        return mCodes[entity.ordinal()];
    }

}
