/*
 * Adds the reply-only POST parameter re_msg to the send-mail parameter set. Its annotation's
 * defaultValue names getReplyMsg, which returns the sending-mode message id held by the base
 * class. edit rebinds a copy to another mailbox context through the base copy constructor and
 * keeps the reply subclass.
 */
package ru.pelraro.logic.cmd.sendmessage;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

public class ReplySendMailParameters extends SendMailParametersImpl {

    @Param(name = "re_msg", required = true, method = HttpMethod.POST, defaultValue = "getReplyMsg")
    private static final String mReplyMsg = "";

    public ReplySendMailParameters(MailboxContext context) {
        super(MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context));
    }

    /**
     * Takes login and api from the new context and every other field from parameters.
     */
    private ReplySendMailParameters(MailboxContext context, ReplySendMailParameters parameters) {
        super(parameters, MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context));
    }

    @Override
    public SendMailEditableParameters edit(MailboxContext context) {
        return new ReplySendMailParameters(context, this);
    }

    public String getReplyMsg() {
        return getSendingModeMessageId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ReplySendMailParameters))
            return false;
        // The base equals demands the exact same class, so a reply set never equals a plain
        // SendMailParametersImpl.
        if (!super.equals(o))
            return false;

        ReplySendMailParameters that = (ReplySendMailParameters) o;

        if (!mReplyMsg.equals(that.mReplyMsg))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mReplyMsg.hashCode();
        return result;
    }
}
