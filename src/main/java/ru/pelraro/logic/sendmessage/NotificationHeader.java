/*
 * Holds an immutable snapshot of the fields that notifications need from a persisted send request,
 * taken once through from(). The unique message id seeds the PendingIntent request codes in
 * NotificationAction. The send params id sorts notifications and travels as an intent extra. The
 * send type chooses between the two cancel actions, and To, Cc and Bcc feed the recipient summary.
 */
package ru.pelraro.logic.sendmessage;

import java.io.Serializable;

import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;

class NotificationHeader implements Serializable {

    private final String mLogin;
    private final String mSubject;
    /**
     * Taken from the generated param id. Its hash becomes the request code of every action
     * PendingIntent, so it must be non-null.
     */
    private final String mUniqMessageId;
    private final String mTo;
    private final String mCc;
    private final String mBc;
    private final long mSendParamsId;
    private final SendMessageType mSendMessageType;
    private final SendMessageReason mSendMessageReason;

    private NotificationHeader(String login, String subject, String uniqMessageId, String to, String cc,
                               String bc, long sendParamsId, SendMessageType sendMessageType, SendMessageReason reason) {
        mLogin = login;
        mSubject = subject;
        mUniqMessageId = uniqMessageId;
        mTo = to;
        mCc = cc;
        mBc = bc;
        mSendParamsId = sendParamsId;
        mSendMessageType = sendMessageType;
        mSendMessageReason = reason;
    }

    /**
     * The database id of the persisted params becomes mSendParamsId, and getBcc maps onto mBc.
     */
    public static NotificationHeader from(SendMessagePersistParamsImpl persistParams) {
        return new NotificationHeader(persistParams.getLogin(),
                persistParams.getSubject(), persistParams.getGeneratedParamId(), persistParams.getTo(),
                persistParams.getCc(), persistParams.getBcc(), persistParams.getId(),
                persistParams.getSendMessageType(), persistParams.getSendMessageReason());
    }

    public String getLogin() {
        return mLogin;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getUniqMessageId() {
        return mUniqMessageId;
    }

    public String getTo() {
        return mTo;
    }

    public String getCc() {
        return mCc;
    }

    public String getBcc() {
        return mBc;
    }

    public long getSendParamsId() {
        return mSendParamsId;
    }

    public SendMessageType getSendMessageType() {
        return mSendMessageType;
    }

    public SendMessageReason getSendMessageReason() {
        return mSendMessageReason;
    }
}
