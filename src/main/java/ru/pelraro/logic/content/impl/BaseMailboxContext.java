/*
 * Holds one mailbox session: a profile, a transport built from that profile's transport type, a
 * numeric mailbox id, and a map of access rules saved per record id. Logins build up through
 * saveLogin. Any one of refresh, reset or a profile change drops them all, while removeAccount
 * drops a single one. isLoggedIn only reports whether any remain. fromAccount builds a context
 * from a platform Account's user data, and copy makes a second context that shares the same login
 * map.
 */
package ru.pelraro.logic.content.impl;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.transport.TornadoCommandFactory;
import ru.pelraro.logic.content.AccessRule;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "BaseMailboxContext")
public class BaseMailboxContext implements MailboxContext {
    private static final Log log = Log.getLog(BaseMailboxContext.class);
    private MailboxProfile profile;
    /**
     * Keyed by the record id passed to saveLogin; a later save for the same id replaces the
     * earlier rule, and getAccount returns null for an id never saved.
     */
    private final Map<Long, AccessRule> folderLogins;
    private long mailboxId;
    private TornadoCommandFactory transport;

    public BaseMailboxContext(MailboxProfile profile) {
        this.profile = profile;
        // -1 marks a context built directly from a profile; reset and fromAccount set 0 instead.
        mailboxId = -1L;
        folderLogins = new HashMap<>();
        initTransport();
    }

    /**
     * Shares the login map by reference, so logins saved or cleared through a copy are seen by the
     * original and the other way round.
     */
    private BaseMailboxContext(BaseMailboxContext other) {
        this.profile = other.profile;
        this.folderLogins = other.folderLogins;
        this.mailboxId = other.mailboxId;
        this.transport = other.transport;
    }

    @Override
    public TornadoCommandFactory getTransport() {
        return transport;
    }

    @Override
    public MailboxProfile getProfile() {
        return profile;
    }

    @Override
    public long getAccountId() {
        return mailboxId;
    }

    @Override
    public AccessRule getAccount(long accountId) {
        return folderLogins.get(accountId);
    }

    @Override
    public void saveLogin(long recId, String login) {
        AccessRule accessRule = new AccessRule(recId, login);
        folderLogins.put(recId, accessRule);
    }

    /**
     * Every checker of the feature must accept; the loop stops at the first refusal, and a feature
     * with no checkers passes.
     */
    @Override
    public <P> boolean check(FeatureRule<P> feature, P... arguments) {
        for (FeatureRule.Checker<P> checker : feature.getCheckers()) {
            if (!checker.check(this, arguments)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the transport for the new profile, then reset drops all saved logins and sets the
     * id to 0, so nothing from the old profile carries over.
     */
    void setProfile(MailboxProfile profile) {
        this.profile = profile;
        initTransport();
        reset();
    }

    private void initTransport() {
        if (profile != null) {
            transport = profile.getTransportType().createTransport();
        } else {
            transport = MailboxProfile.TransportType.HTTP.createTransport();
        }
    }

    void reset() {
        folderLogins.clear();
        mailboxId = 0L;
    }

    public void setMailboxId(long mailboxId) {
        this.mailboxId = mailboxId;
    }

    @Override
    public void refresh() {
        log.d("clearFolderLogins()...");
        folderLogins.clear();
    }

    @Override
    public void removeAccount(long accountId) {
        log.d("clearFolderLogin(folderId = " + accountId + ")...");
        folderLogins.remove(accountId);
    }

    @Override
    public boolean isLoggedIn() {
        return folderLogins.size() > 0;
    }

    public static boolean isAuthorized(Context context, String profileName) {
        return !TextUtils.isEmpty(profileName)
                && !MailboxProfile.isUnauthorized(profileName, Authenticator.getAccountManagerWrapper(context));
    }

    /**
     * Missing or empty 'type' or 'transport_type' user data falls back to defaults; a non-empty
     * value that names no enum constant makes valueOf throw IllegalArgumentException.
     */
    public static BaseMailboxContext fromAccount(Account account, Context context) {
        MailboxProfile profile = new MailboxProfile(account.name, null);
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
        String accountType = accountManager.getUserData(account, "type");
        profile.setType(TextUtils.isEmpty(accountType) ? Authenticator.Type.getDefaultType() : Authenticator.Type.valueOf(accountType));
        String transport = accountManager.getUserData(account, "transport_type");
        // The returned profile is the one passed to the constructor, whose initTransport reads its
        // transport type.
        profile = profile.switchTransport(TextUtils.isEmpty(transport) ? MailboxProfile.DEFAULT_TRANSPORT_TYPE : MailboxProfile.TransportType.valueOf(transport));

        BaseMailboxContext mailbox = new BaseMailboxContext(profile);
        mailbox.setMailboxId(0);
        return mailbox;
    }

    public BaseMailboxContext copy () {
        return new BaseMailboxContext(this);
    }

    @Override
    public boolean equals (Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseMailboxContext that = (BaseMailboxContext) o;

        // The login map is left out of equality, so two contexts with the same id, profile and
        // transport are equal whatever logins they hold.
        if (mailboxId != that.mailboxId) return false;
        if (profile != null ? !profile.equals(that.profile) : that.profile != null)
            return false;
        return !(transport != null ? !transport.equals(that.transport) : that.transport != null);
    }

    @Override
    public int hashCode () {
        int result = profile != null ? profile.hashCode() : 0;
        // Folds the 64-bit id into 32 bits by XOR-ing its high half into its low half; for
        // mailboxId -1 both halves are 0xFFFFFFFF, so this term is 0.
        result = 31 * result + (int) (mailboxId ^ (mailboxId >>> 32));
        result = 31 * result + (transport != null ? transport.hashCode() : 0);
        return result;
    }
}
