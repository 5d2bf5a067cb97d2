/*
 * Send parameters for saving a message as a draft. They add a fixed POST field draft=1 to the
 * inherited fields, and a fresh instance sets the func field value to message_to_draft.
 * getSendingMode returns null, and edit() copies the object for another mailbox context.
 */
package ru.pelraro.logic.cmd.sendmessage;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

public class DraftEditSendMailParameters extends DraftSendMailParameters {
    @Param(method = HttpMethod.POST, name = "draft")
    private static final String DRAFT_SENDING_MODE = "1";

    public DraftEditSendMailParameters(MailboxContext profile) {
        super(profile);
        setFuncFiledValue("message_to_draft");
    }

    /**
     * Copy path used by edit(); it does not call setFuncFiledValue itself.
     */
    protected DraftEditSendMailParameters(MailboxContext profile, DraftEditSendMailParameters oldEditor) {
        super(profile, oldEditor);
    }

    @Override
    public SendMailEditableParameters edit(MailboxContext profile) {
        return new DraftEditSendMailParameters(profile, this);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DraftEditSendMailParameters)) return false;
        if (!super.equals(o)) return false;

        DraftEditSendMailParameters that = (DraftEditSendMailParameters) o;

        if (!DRAFT_SENDING_MODE.equals(that.DRAFT_SENDING_MODE))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (DRAFT_SENDING_MODE != null ? DRAFT_SENDING_MODE.hashCode() : 0);
        return result;
    }

    @Override
    public String getSendingMode() {
        return null;
    }
}
