/*
 * Base draft parameters, built from a mailbox context's login and server API. The draft_msg POST
 * field is filled from getDraftMsg, which by default returns the sending-mode message id.
 */
package ru.pelraro.logic.cmd.sendmessage;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

public class DraftSendMailParameters extends SendMailParametersImpl {

    // the sent value is taken from getDraftMsg()
    @Param(method = HttpMethod.POST, name = "draft_msg", required = true, defaultValue = "getDraftMsg")
    private static final String mDraftMsg = "";

    public DraftSendMailParameters(MailboxContext profile) {
        super(MailboxUtils.getLogin(profile), MailboxUtils.toServerApi(profile));
    }

    /**
     * Copy used by edit(): passes the old editor to the superclass together with the new profile's
     * login and server API.
     */
    protected DraftSendMailParameters(MailboxContext profile, DraftSendMailParameters editor) {
        super(editor, MailboxUtils.getLogin(profile), MailboxUtils.toServerApi(profile));
    }

    public String getDraftMsg() {
        return getSendingModeMessageId();
    }

    @Override
    public SendMailEditableParameters edit(MailboxContext profile) {
        return new DraftSendMailParameters(profile, this);
    }
}
