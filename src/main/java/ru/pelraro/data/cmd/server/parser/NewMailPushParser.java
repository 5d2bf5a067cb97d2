/*
 * Turns a new-mail push payload into a MailMessage. The app's maximum snippet length from
 * AppComponents serves as the truncation limit.
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;

import java.util.Date;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailPriority;
import ru.pelraro.util.AppComponents;
import ru.pelraro.util.push.NewMailPush;

public class NewMailPushParser extends AbstractMailParser<NewMailPush> {

	public NewMailPushParser(Context context) {
		super(AppComponents.from(context).getMaxSnippetLength());
	}

	public MailMessage parse(NewMailPush data) {
		MailMessage message = new MailMessage();
		message.setId(data.getMessageId());
		// Runs after setId because the metadata string embeds the message id.
		setServerMetaData(message);
		message.setFolderId(data.getFolderId());
		message.setAccountName(data.getProfileId());
		message.setDate(new Date(data.getTimestamp()));
		message.setFrom(data.getSender());
		message.setTo("");
		// The subject is cut to half the snippet limit, for example 100 characters when the limit
		// is 200; the snippet gets the full limit.
		message.setSubject(truncateToHalf(data.getSubject()));
		message.setSnippet(truncateToLimit(data.getSnippet()));
		message.setPriority(MailPriority.NORMAL);
		message.setHasAttaches(data.hasAttachments());
		message.setUnread(true);
		message.setMailThreadId(data.getThreadId());
		message.setTransactionCategory(data.getMailCategory());
		return message;
	}

	private static void setServerMetaData(MailMessage message) {
		message.setMetaData("{from PushMessageParser},server_id = " + message.getId());
	}
}
