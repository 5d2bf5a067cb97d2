/*
 * Params for the user edit that switches off the server's mail check for the account. It is sent
 * as the boolean GET parameter mail_check_disabled, where true means the check is off.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

/**
 * User edit: turns the server's mail check of the account off (true) or on. GET param mail_check_disabled.
 */
public class MailCheckUserEditParams extends UserEditCommand.Params {

    @Param(method = HttpMethod.GET, name = "mail_check_disabled")
    private final boolean disabled;

    /**
     * Package-private, so only classes in this package create it.
     */
    MailCheckUserEditParams(MailboxContext mailboxContext, boolean disabled) {
        super(mailboxContext);
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        // The flag takes part in equality, so an "on" edit and an "off" edit for the same mailbox
        // are distinct requests.
        return disabled == ((MailCheckUserEditParams) o).disabled;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (disabled ? 1 : 0);
    }
}
