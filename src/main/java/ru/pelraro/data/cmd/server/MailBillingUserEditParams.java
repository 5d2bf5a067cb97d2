package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

/**
 * User edit: turns mail billing (paying bills from letters) on or off. GET param mail_billing.
 */
public class MailBillingUserEditParams extends UserEditCommand.Params {

    @Param(method = HttpMethod.GET, name = "mail_billing")
    private final boolean enabled;

    MailBillingUserEditParams(MailboxContext mailboxContext, boolean enabled) {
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
        return enabled == ((MailBillingUserEditParams) o).enabled;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (enabled ? 1 : 0);
    }
}
