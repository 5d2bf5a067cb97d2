/*
 * Parameters for redirecting an existing message, posted with the func value ajax_bounce_msg. Two
 * fields of its own are sent: id, holding the message id, and RedirectTo, holding the recipients.
 * The inherited sending-mode id and To accessors read and write these two fields. The setters for
 * cc, bcc, subject, both bodies and the bundle message id ignore their argument, and
 * getSendingMode and getMessageId return null.
 */
package ru.pelraro.logic.cmd.sendmessage;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

public class RedirectParams extends SendMailParametersImpl {

    @Param(method = HttpMethod.POST, name = "id")
    private String mRedirectMsg;
    @Param(method = HttpMethod.POST, name = "RedirectTo")
    private String mRedirectTo;

    public RedirectParams(MailboxContext profile) {
        super(MailboxUtils.getLogin(profile), MailboxUtils.toServerApi(profile));
        setFuncFiledValue("ajax_bounce_msg");
    }

    /**
     * Copy used by edit(); it assigns neither redirect field itself and does not set the func
     * value.
     */
    private RedirectParams(MailboxContext profile, RedirectParams editor) {
        super(editor, MailboxUtils.getLogin(profile), MailboxUtils.toServerApi(profile));
    }

    @Override
    public SendMailEditableParameters edit(MailboxContext profile) {
        return new RedirectParams(profile, this);
    }

    public String getRedirectMsg() {
        return mRedirectMsg;
    }

    @Override
    public String getSendingModeMessageId() {
        return mRedirectMsg;
    }

    @Override
    public void setSendingModeMessageId(String sendingModeMsg) {
        mRedirectMsg = sendingModeMsg;
    }

    @Override
    public String getSendingMode() {
        return null;
    }

    @Override
    public String getMessageId() {
        return null;
    }

    @Override
    public void setBundleMessageId(String bundleMessageId) {
    }

    @Override
    public String getTo() {
        return mRedirectTo;
    }

    @Override
    public void setTo(String to) {
        mRedirectTo = to;
    }

    @Override
    public void setCc(String cc) {
    }

    @Override
    public void setBcc(String bcc) {

    }

    @Override
    public void setSubject(String subject) {
    }

    @Override
    public void setMessageBodyHtml(String html) {
    }

    @Override
    public void setMessageBodyPlain(String plainText) {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals a RedirectParams;
        // both redirect fields are then compared, with two nulls counting as equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RedirectParams that = (RedirectParams) o;

        if (mRedirectMsg != null ? !mRedirectMsg.equals(that.mRedirectMsg) : that.mRedirectMsg != null) {
            return false;
        }
        if (mRedirectTo != null ? !mRedirectTo.equals(that.mRedirectTo) : that.mRedirectTo != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The hash covers the same fields that equals compares: the inherited ones plus both
        // redirect fields.
        int result = super.hashCode();
        result = 31 * result + (mRedirectMsg != null ? mRedirectMsg.hashCode() : 0);
        result = 31 * result + (mRedirectTo != null ? mRedirectTo.hashCode() : 0);
        return result;
    }
}
