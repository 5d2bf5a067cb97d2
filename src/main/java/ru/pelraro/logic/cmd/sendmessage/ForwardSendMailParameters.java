/*
 * Parameters for forwarding a message. The fwd_msg POST field is filled from getForwardMsg, which
 * returns the sending-mode message id. Login and server API come from the mailbox context, and
 * edit() builds a copy bound to a new context.
 */
package ru.pelraro.logic.cmd.sendmessage;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

public class ForwardSendMailParameters extends SendMailParametersImpl {
    // the sent value is taken from getForwardMsg()
    @Param(method = HttpMethod.POST, name = "fwd_msg", required = true, defaultValue = "getForwardMsg")
    private static final String mForwardMsg = "";

    public ForwardSendMailParameters(MailboxContext profile) {
        super(MailboxUtils.getLogin(profile), MailboxUtils.toServerApi(profile));
    }

    /**
     * Private, so copies are made only through edit(); the old editor goes to the superclass with
     * the new profile's login and server API.
     */
    private ForwardSendMailParameters(MailboxContext profile, ForwardSendMailParameters editor) {
        super(editor, MailboxUtils.getLogin(profile), MailboxUtils.toServerApi(profile));
    }

    public String getForwardMsg() {
        return getSendingModeMessageId();
    }

    @Override
    public SendMailEditableParameters edit(MailboxContext profile) {
        return new ForwardSendMailParameters(profile, this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof rather than a class comparison, so a subclass instance can pass this
        // check.
        if (!(o instanceof ForwardSendMailParameters)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        ForwardSendMailParameters that = (ForwardSendMailParameters) o;

        if (!mForwardMsg.equals(that.mForwardMsg)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mForwardMsg != null ? mForwardMsg.hashCode() : 0);
        return result;
    }
}
