/*
 * Reply-draft variant of DraftEditSendMailParameters whose getDraftMsg returns null rather than
 * the sending-mode message id. Its edit() makes a copy of the same type for the given mailbox
 * context.
 */
package ru.pelraro.logic.cmd.sendmessage;

import ru.pelraro.logic.content.MailboxContext;

public class DraftReplySendMailParameters extends DraftEditSendMailParameters {

    public DraftReplySendMailParameters(MailboxContext profile) {
        super(profile);
    }

    protected DraftReplySendMailParameters(MailboxContext profile, DraftReplySendMailParameters oldEditor) {
        super(profile, oldEditor);
    }

    @Override
    public SendMailEditableParameters edit(MailboxContext profile) {
        return new DraftReplySendMailParameters(profile, this);
    }

    @Override
    public String getDraftMsg() {
        return null;
    }
}
