/*
 * Fixes the flag name of a FlagUserEditParams to receive_newsletters, so the caller passes only
 * the mailbox and the on/off value.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;

/**
 * User edit: turns the receiving of newsletters on or off. GET param receive_newsletters.
 */
public class ReceiveNewslettersUserEditParams extends FlagUserEditParams {

    ReceiveNewslettersUserEditParams(MailboxContext mailboxContext, boolean enabled) {
        super(mailboxContext, "receive_newsletters", enabled);
    }
}
