/*
 * Creates UserEditCommand instances for one mailbox profile. Each method pairs the shared context
 * with a params object for a single user setting. Every call returns a new command that isn't
 * executed here; running it is up to the caller.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;

public class UserEditCommandFactory {

    private final Context context;
    /**
     * This profile is passed into every params object, so all commands from one factory edit the
     * same mailbox.
     */
    private final MailboxContext profile;

    public UserEditCommandFactory(Context context, MailboxContext profile) {
        this.context = context;
        this.profile = profile;
    }

    public UserEditCommand createMailCheckCommand(boolean val) {
        return new UserEditCommand(context, new MailCheckUserEditParams(profile, val));
    }

    /**
     * Both name parts travel in one params object, so first and last name are sent in a single
     * edit.
     */
    public UserEditCommand createNameCommand(String firstName, String lastName) {
        return new UserEditCommand(context, new NameUserEditParams(profile, firstName, lastName));
    }

    public UserEditCommand createMetaThreadsCommand(boolean val) {
        return new UserEditCommand(context, new MetaThreadsEditParams(profile, val));
    }

    public UserEditCommand createPrivacyPolicyCommand(boolean val) {
        return new UserEditCommand(context, new PrivacyPolicyUserEditParams(profile, val));
    }

    public UserEditCommand createReceiveNewslettersCommand(boolean val) {
        return new UserEditCommand(context, new ReceiveNewslettersUserEditParams(profile, val));
    }

    public UserEditCommand createMailBillingCommand(boolean val) {
        return new UserEditCommand(context, new MailBillingUserEditParams(profile, val));
    }

    public UserEditCommand createAcceptEmailFoldersCommand(boolean val) {
        return new UserEditCommand(context, new AcceptEmailFoldersUserEditParams(profile, val));
    }
}
