/*
 * Builds AttachCloudStock attachments from JSON field by field, links each one to the message
 * content given at construction and derives its prefetch path through AttachmentHelper.
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.utils.JsonUtils;

public class AttachCloudStockParser extends JsonParser {

	private final Context context;
	private final MailMessageContent messageContent;

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return parseStock(object);
	}

	public AttachCloudStockParser(Context context, MailMessageContent messageContent) {
		this.context = context;
		this.messageContent = messageContent;
	}

	public AttachCloudStock parseStock(JSONObject json) throws JSONException {
		AttachCloudStock result = new AttachCloudStock();
		// id, name and content_type default to null when absent, and size defaults to 0.
		result.setFileId(JsonUtils.getString(json, "id", null));
		result.setName(JsonUtils.getString(json, "name", null));
		result.setContentType(JsonUtils.getString(json, "content_type", null));
		result.setSize(JsonUtils.getLong(json, "size", 0L));
		// "href" is required: getJSONObject throws JSONException if it is missing or not an
		// object. Its "download" link is optional.
		JSONObject hrefObject = json.getJSONObject("href");
		result.setDownloadLink(JsonUtils.getString(hrefObject, "download", null));
		result.setMessageContent(messageContent);
		result.setPrefetchPath(AttachmentHelper.getAttachPath(context, messageContent, result));
		return result;
	}

	@Override
	protected boolean canParse(JSONObject object) {
		// A missing "type" defaults to "attach", so only objects typed "cloud_stock" qualify.
		return JsonUtils.getString(object, "type", "attach").equals("cloud_stock");
	}

}
