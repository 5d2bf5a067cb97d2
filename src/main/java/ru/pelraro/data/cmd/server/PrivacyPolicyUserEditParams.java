/*
 * Request parameters for a user-edit command that add one boolean GET parameter saying whether the
 * privacy policy was accepted. Equality and hashing extend the parent's with that flag.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

public class PrivacyPolicyUserEditParams extends UserEditCommand.Params {

    private static final String ACCEPTED_PARAM = "privacy_policy_accepted";

    @Param(method = HttpMethod.GET, name = ACCEPTED_PARAM)
    private final boolean mAccepted;

    /**
     * Package-private, so only code in this package can build these parameters.
     */
    PrivacyPolicyUserEditParams(MailboxContext mailboxContext, boolean isAccepted) {
        super(mailboxContext);
        this.mAccepted = isAccepted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        PrivacyPolicyUserEditParams that = (PrivacyPolicyUserEditParams) o;

        return mAccepted == that.mAccepted;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Maps the flag to 1 or 0 before folding it into the parent hash, matching the flag check
        // in equals.
        result = 31 * result + (mAccepted ? 1 : 0);
        return result;
    }
}
