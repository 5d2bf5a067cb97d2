/*
 * Message-view analytics events tracked per message: scroll, smart reply shown, reminder shown.
 */
package ru.pelraro.ui.fragments.mailbox;

public enum AnalyticEventId {
    MESSAGE_VIEW_SCROLL, MESSAGE_VIEW_SMART_REPLY_SHOWN, MESSAGE_VIEW_REMINDER_SHOWN;
}
