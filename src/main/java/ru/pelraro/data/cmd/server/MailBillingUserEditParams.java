/*
 * Params for the user edit that switches mail billing, sent as the boolean flag mail_billing.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;

/**
 * User edit: turns mail billing (paying bills from letters) on or off. GET param mail_billing.
 */
public class MailBillingUserEditParams extends FlagUserEditParams {

    MailBillingUserEditParams(MailboxContext mailboxContext, boolean enabled) {
        super(mailboxContext, "mail_billing", enabled);
    }
}
