package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

/**
 * User edit: lets senders' letters be sorted into the email folders or not. GET param accept_email_folders.
 */
public class AcceptEmailFoldersUserEditParams extends UserEditCommand.Params {

    @Param(method = HttpMethod.GET, name = "accept_email_folders")
    private final boolean enabled;

    AcceptEmailFoldersUserEditParams(MailboxContext mailboxContext, boolean enabled) {
        super(mailboxContext);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        return enabled == ((AcceptEmailFoldersUserEditParams) o).enabled;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (enabled ? 1 : 0);
    }
}
