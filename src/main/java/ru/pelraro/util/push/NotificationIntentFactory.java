/*
 * Utility that copies all extras from a notification action's intent to another intent.
 */
package ru.pelraro.util.push;

import android.content.Intent;
import android.os.Bundle;

/**
 * Intents started from new-mail notification actions.
 */
public final class NotificationIntentFactory {

    private NotificationIntentFactory() {
    }

    /**
     * Hands what the notification's reply action carried (account, mail ids, push type and
     * category, smart-reply flags) on to the compose screen's intent.
     */
    public static void copyDataForReply(Intent from, Intent to) {
        Bundle extras = from.getExtras();
        // An intent without extras copies nothing. Keys already present in the target are
        // overwritten by those from the source.
        if (extras != null) {
            to.putExtras(extras);
        }
    }
}
