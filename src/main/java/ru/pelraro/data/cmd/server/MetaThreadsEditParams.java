/*
 * A one-flag user edit: FlagUserEditParams sends enabled under meta_threads, and only code in this
 * package can create it.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;

/**
 * User edit: turns the grouping of letters into meta threads on or off. GET param meta_threads.
 */
public class MetaThreadsEditParams extends FlagUserEditParams {

    MetaThreadsEditParams(MailboxContext mailboxContext, boolean enabled) {
        super(mailboxContext, "meta_threads", enabled);
    }
}
