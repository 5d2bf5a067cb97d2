/*
 * Handles attachments of type link. AttachParser.LinkAttachParser builds the AttachLink from JSON,
 * and this class binds it to the message given to its constructor and sets its local prefetch path
 * through AttachmentHelper. canParse uses the type field to decide whether a sub-object belongs to
 * this parser.
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.utils.JsonUtils;

public class LinkAttachParser extends JsonParser {

    private final Context context;
    private final MailMessageContent messageContent;
    private final AttachParser.LinkAttachParser linkParser;

    @Override
    public Object parse(JSONObject object) throws JSONException {
        return parseLink(object);
    }

    public LinkAttachParser(Context context, MailMessageContent messageContent) {
        this.context = context;
        this.messageContent = messageContent;
        linkParser = new AttachParser.LinkAttachParser();
    }

    public AttachLink parseLink(final JSONObject object) throws JSONException {
        AttachLink attach = linkParser.parseLink(object);
        attach.setMessageContent(messageContent);
        // The path is derived after setMessageContent, because the helper receives both the
        // message and the attach.
        final String attachPath = AttachmentHelper.getAttachPath(context, messageContent, attach);
        attach.setPrefetchPath(attachPath);
        return attach;
    }

    @Override
    protected boolean canParse(JSONObject subObject) {
        // A missing type counts as "attach", so only objects explicitly typed "link" are accepted.
        return JsonUtils.get(subObject, "type", "attach").equals("link");
    }

}
