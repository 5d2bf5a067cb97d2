/*
 * Names the kinds of outgoing letter and derives a lowercase analytics label from each.
 */
package ru.pelraro.logic.cmd.sendmessage;

import java.util.Locale;

/**
 * What kind of letter is being sent: a new one, an answer, a forward and so on. Kept with the
 * queued letter and chosen by the send strategies of the transports.
 */
public enum SendMessageType {
    NEW_MAIL,
    NEW_MAIL_FROM_SHORTCUT_TO_MYSELF,
    REPLY,
    REPLY_ALL,
    FORWARD,
    REDIRECT,
    DRAFT,
    SMART_REPLY,
    SMART_REPLY_CHOICE,
    STAGE_SMART_REPLY,
    STAGE_SMART_REPLY_CHOICE;

    /**
     * The name given to analytics events.
     */
    public String getAnalyticsName() {
        // Locale.US keeps the lowering independent of the device language; REPLY_ALL becomes
        // reply_all.
        return name().toLowerCase(Locale.US);
    }
}
