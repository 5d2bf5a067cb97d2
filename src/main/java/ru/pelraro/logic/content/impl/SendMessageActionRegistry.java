/*
 * Maps each pair of send message type and reason to a factory that builds the mailbox command for
 * sending. Actions are registered first and then looked up by the same pair when a message is
 * sent.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;
import android.support.v4.util.Pair;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.SendMessageData;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.mailbox.cmd.ProgressListener;

public class SendMessageActionRegistry {

	private final Map<Pair<SendMessageType, SendMessageReason>, SendMessageAction> actions;

	public SendMessageActionRegistry() {
		actions = new HashMap<Pair<SendMessageType, SendMessageReason>, SendMessageAction>();
	}

	public void register(SendMessageType type, SendMessageReason reason, SendMessageAction action) {
		// Pair compares both parts by equality, so registering the same type and reason again
		// replaces the earlier action.
		actions.put(new Pair<SendMessageType, SendMessageReason>(type, reason), action);
	}

	public SendMessageAction find(SendMessageType type, SendMessageReason reason) {
		SendMessageAction action = actions.get(new Pair<SendMessageType, SendMessageReason>(type, reason));
		// An unregistered pair fails at once with UnsupportedOperationException rather than
		// returning null.
		if (action == null) {
			throw new UnsupportedOperationException("Operation is not supported");
		}
		return action;
	}

	public interface SendMessageAction {

		MailboxCommand create(Context context, MailboxContext mailboxContext, SendMessageData data,
				ProgressListener<UploadAttachmentsCommand.ProgressData> commandProgressListener);

	}
}
