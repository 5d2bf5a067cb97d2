/*
 * Parses cloud attachments of one message: CloudAttachParser builds the AttachCloud, which is then
 * tied to the message content given at construction and given a prefetch path from
 * AttachmentHelper.
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.utils.JsonUtils;

public class AttachCloudParser extends JsonParser {

	private final Context context;
	private final MailMessageContent messageContent;
	private final AttachParser<AttachCloud> cloudFactory;

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return parseCloud(object);
	}

	public AttachCloudParser(Context context, @NonNull MailMessageContent messageContent) {
		this.context = context;
		this.messageContent = messageContent;
		this.cloudFactory = new AttachParser.CloudAttachParser();
	}

	public AttachCloud parseCloud(JSONObject object) throws JSONException {
		AttachCloud result = cloudFactory.parse(object);
		result.setMessageContent(messageContent);
		// Computed after the content is linked, from the context, the message content and the
		// parsed attachment.
		result.setPrefetchPath(AttachmentHelper.getAttachPath(context, messageContent, result));
		return result;
	}

	@Override
	protected boolean canParse(JSONObject object) {
		// An object without "type" counts as "attach", so only an explicit "cloud" is accepted.
		return JsonUtils.getString(object, "type", "attach").equals("cloud");
	}
}
