/*
 * Groups the params and result types of a folder login; the class itself cannot be instantiated.
 * Params take the login and server api from the mailbox context and leave the AccessRule to
 * subclasses, and Result just carries the rule back.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.AccessRule;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.serverapi.BaseParams;

/**
 * The parts a folder login request and its result share: the params name the access rule (folder
 * and password) of the login, and the result hands that rule back.
 */
public final class FolderLoginCommand {

    private FolderLoginCommand() {
    }

    public abstract static class Params extends BaseParams {

        public Params(MailboxContext mailboxContext) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        }

        /**
         * Subclasses supply the rule; getPasswordEncoded reads the password through it, so the
         * rule must not be null.
         */
        public abstract AccessRule getFolderLogin();

        /**
         * The password of the folder; the url builder percent-encodes it.
         */
        public String getPasswordEncoded() {
            // Returns the rule's password unchanged.
            return getFolderLogin().getPassword();
        }
    }

    public static class Result {

        private final AccessRule folderLogin;

        public Result(AccessRule folderLogin) {
            this.folderLogin = folderLogin;
        }

        public AccessRule getFolderLogin() {
            return folderLogin;
        }
    }
}
