package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

/**
 * User edit: turns the receiving of newsletters on or off. GET param receive_newsletters.
 */
public class ReceiveNewslettersUserEditParams extends UserEditCommand.Params {

    @Param(method = HttpMethod.GET, name = "receive_newsletters")
    private final boolean enabled;

    ReceiveNewslettersUserEditParams(MailboxContext mailboxContext, boolean enabled) {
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
        return enabled == ((ReceiveNewslettersUserEditParams) o).enabled;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (enabled ? 1 : 0);
    }
}
