/*
 * Read-only view of everything needed to send a message: addresses, subject, bodies, send type and
 * reason, and login. It also covers the linked message's headers, date, bodies and attachment
 * metadata, plus the send date, the sending-mode message id and a factory for an attachments
 * editor.
 */
package ru.pelraro.logic.content;

import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

public interface SendMessageData {

    String getFrom();
    String getTo();
    String getCc();
    String getBcc();
    String getSubject();
    String getBundleMessageId();
    String getMessageBodyHtml();
    String getMessageBodyPlain();
    boolean isHasInlineAttaches();
    SendMessageType getSendMessageType();
    SendMessageReason getSendMessageReason();
    String getLogin();
    String getLinkedFrom();
    String getLinkedFromFull();
    String getLinkedTo();
    String getLinkedCc();
    String getLinkedBcc();
    String getLinkedSubject();
    long getLinkedDate();
    String getLinkedHtmlBody();
    String getLinkedHtmlBodyPlain();
    String getLinkedAttachMetadata();
    long getSendDate();
    String getSendingModeMessageId();
    AttachmentsEditor createAttachmentsEditor();
    String getHtmlBodyFactory();
}
