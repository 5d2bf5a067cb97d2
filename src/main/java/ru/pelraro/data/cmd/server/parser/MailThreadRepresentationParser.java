/*
 * Turns a thread's per-folder summaries into MailThreadRepresentation objects, in array order, all
 * linked to the MailThread given at construction. The nested SnoozeDateParser reads the same array
 * on its own and yields only the snooze times. Its list therefore need not line up index by index
 * with the representations.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

/**
 * Reads the "representations" array of a Tornado thread: one object per folder that holds messages
 * of the thread, {"folder", "last_message_id", "length", "unread", "flagged", "subject", "snippet",
 * "date" (seconds), "flags":{"reply", "forward", "attach", "newsletter"},
 * "correspondents":{"from":[...], "to":[...]}, "snooze_date" (seconds)}. Each representation points
 * at the thread it was read for.
 */
public class MailThreadRepresentationParser {

    private final MailThread thread;

    public MailThreadRepresentationParser(MailThread thread) {
        this.thread = thread;
    }

    /**
     * Every element must be an object that carries a folder. Otherwise getJSONObject or getLong
     * throws, and no partial list is returned.
     */
    public List<MailThreadRepresentation> parse(JSONArray representations) throws JSONException {
        List<MailThreadRepresentation> result = new ArrayList<>(representations.length());
        for (int i = 0; i < representations.length(); i++) {
            result.add(parseRepresentation(representations.getJSONObject(i)));
        }
        return result;
    }

    private MailThreadRepresentation parseRepresentation(JSONObject item) throws JSONException {
        MailThreadRepresentation representation = new MailThreadRepresentation();
        representation.setMailThread(thread);
        // folder is the one required field; counts default to 0 and texts to empty strings.
        representation.setFolderId(item.getLong("folder"));
        representation.setLastMessageId(item.optString("last_message_id", ""));
        representation.setMessagesCount(item.optInt("length"));
        representation.setUnreadCount(item.optInt("unread"));
        representation.setFlaggedCount(item.optInt("flagged"));
        representation.setSubject(item.optString("subject", ""));
        representation.setSnippet(item.optString("snippet", ""));
        // A missing date falls back to now, cut to whole seconds and then scaled back to
        // milliseconds.
        long seconds = item.optLong("date", System.currentTimeMillis() / 1000);
        representation.setDate(new Date(seconds * 1000));
        JSONObject flags = item.optJSONObject("flags");
        // Without a flags object the reply, forward, attach and newsletter setters are not called,
        // so the entity keeps its own defaults.
        if (flags != null) {
            representation.setReplied(flags.optBoolean("reply"));
            representation.setForwarded(flags.optBoolean("forward"));
            representation.setHasAttach(flags.optBoolean("attach"));
            representation.setNewsletter(flags.optBoolean("newsletter"));
        }
        JSONObject correspondents = item.optJSONObject("correspondents");
        if (correspondents != null) {
            // When correspondents is present, both the from and to arrays are required; a missing
            // one throws JSONException.
            representation.setFrom(RecipientsFormatter.formatRecipients(correspondents.getJSONArray("from")));
            representation.setTo(RecipientsFormatter.formatRecipients(correspondents.getJSONArray("to")));
        }
        return representation;
    }

    /**
     * Reads the snooze dates (in milliseconds) of the representations that carry one, in array
     * order.
     */
    public static class SnoozeDateParser {

        public List<Long> parse(JSONArray representations) throws JSONException {
            List<Long> dates = new ArrayList<>();
            for (int i = 0; i < representations.length(); i++) {
                // Absent, zero or negative values are dropped; 30 seconds is stored as 30000 ms.
                long seconds = representations.getJSONObject(i).optLong("snooze_date");
                if (seconds > 0) {
                    dates.add(seconds * 1000);
                }
            }
            return dates;
        }
    }
}
