/*
 * Shared helpers for turning mail data into MailMessage objects: text truncation against a
 * configured maximum length, plus reading the "flags" and "correspondents" JSON blocks into a
 * message.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailMessage;

public abstract class AbstractMailParser<T> {

	int maxLength;

	public AbstractMailParser(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * Subjects get half the limit, so maxLength 100 cuts a 70-character subject to 50. A null
	 * string, or a limit of 0 or less (as maxLength 1 gives here), comes back unchanged.
	 */
	protected String truncateToHalf(String subject) {
		return truncateTo(subject, maxLength / 2);
	}

	protected String truncateToLimit(String snippet) {
		return truncateTo(snippet, maxLength);
	}

	private String truncateTo(String subject, int limit) {
		if (subject != null && limit > 0 && subject.length() > limit) {
			return subject.substring(0, limit);
		}
		return subject;
	}

	protected void parseFlags(JSONObject item, MailMessage result) throws JSONException {
		// Without a "flags" object only unread is set, to true. Inside it every flag but
		// "newsletter" is required, so a missing one makes getBoolean throw JSONException, while a
		// missing "newsletter" reads as false.
		if (item.has("flags")) {
			final JSONObject flags = (JSONObject) item.get("flags");
			result.setUnread(flags.getBoolean("unread"));
			result.setFlagged(flags.getBoolean("flagged"));
			result.setReplied(flags.getBoolean("reply"));
			result.setForwarded(flags.getBoolean("forward"));
			result.setHasAttaches(flags.getBoolean("attach"));
			result.setNewsletter(flags.optBoolean("newsletter"));
		} else {
			result.setUnread(true);
		}
	}

	protected void parseCorrespondents(JSONObject object, MailMessage result) throws JSONException {
		// Without "correspondents" from and to are left untouched; with it, both "from" and "to"
		// arrays are required.
		if (object.has("correspondents")) {
			final JSONObject correspondents = object.getJSONObject("correspondents");
			result.setFrom(RecipientsFormatter.formatRecipients(correspondents.getJSONArray("from")));
			result.setTo(RecipientsFormatter.formatRecipients(correspondents.getJSONArray("to")));
		}
	}


}
