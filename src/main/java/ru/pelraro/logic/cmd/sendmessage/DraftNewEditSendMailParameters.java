/*
 * Draft variant whose getDraftMsg returns null, so the draft_msg POST field gets no message id.
 * Everything else comes from DraftEditSendMailParameters, and edit() keeps this exact type.
 */
package ru.pelraro.logic.cmd.sendmessage;

import ru.pelraro.logic.content.MailboxContext;

public class DraftNewEditSendMailParameters extends DraftEditSendMailParameters {

    public DraftNewEditSendMailParameters(MailboxContext profile) {
        super(profile);
    }

    private DraftNewEditSendMailParameters(MailboxContext profile, DraftNewEditSendMailParameters oldEditor) {
        super(profile, oldEditor);
    }

    @Override
    public SendMailEditableParameters edit(MailboxContext profile) {
        return new DraftNewEditSendMailParameters(profile, this);
    }

    @Override
    public String getDraftMsg() {
        return null;
    }
}
