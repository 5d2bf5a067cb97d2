/*
 * Reads meta-thread summaries for one account. Because of canParse, JsonParser.parseList keeps
 * only items with a meta_thread key and ignores other items in the same array.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailPriority;

/**
 * Reads a meta-thread item of a Tornado list reply: an object holding
 * "meta_thread":{"category", "folder", "folder_name", "new_count", "length", "unread", "date"
 * (seconds), "priority", "last_message_id"}.
 */
public class MetaThreadParser extends JsonParser {

    private final String account;

    public MetaThreadParser(String account) {
        this.account = account;
    }

    @Override
    protected boolean canParse(JSONObject object) {
        return object.has("meta_thread");
    }

    @Override
    public Object parse(JSONObject object) throws JSONException {
        return parseMetaThread(object);
    }

    public MetaThread parseMetaThread(JSONObject item) throws JSONException {
        JSONObject json = item.getJSONObject("meta_thread");
        MetaThread metaThread = new MetaThread();
        metaThread.setAccount(account);
        // category is required and throws when absent. The other fields default to 0, -1 or an
        // empty string.
        metaThread.setCategory(json.getString("category"));
        metaThread.setFolderId(json.optLong("folder"));
        metaThread.setFolderName(json.optString("folder_name", ""));
        metaThread.setNewEmailsCount(json.optInt("new_count"));
        metaThread.setMessagesCount(json.optInt("length"));
        metaThread.setUnreadCount(json.optLong("unread"));
        // Unlike the message parsers, this stores the raw seconds value without multiplying by
        // 1000.
        metaThread.setDate(json.optLong("date"));
        metaThread.setPriority(new MailPriority.PriorityParser().fromHeaderValue(json.optInt("priority", -1)));
        metaThread.setServerLastMessageId(json.optString("last_message_id", ""));
        return metaThread;
    }
}
