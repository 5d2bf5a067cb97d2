/*
 * Gives IMAP commands a monitor class of their own that keeps all the behaviour of
 * DefaultCommandMonitor, since the class adds no state and no methods.
 */
package ru.pelraro.data.cmd.imap;

import ru.pelraro.mailbox.cmd.DefaultCommandMonitor;

/**
 * Key under which IMAP commands share their reuse policy: commands of the same class and params
 * that run on one connected store are not run twice at once. The registry creates it by its public
 * no-argument constructor; a finished run is released as by the default monitor.
 */
public final class ImapSessionCacheController extends DefaultCommandMonitor {

    public ImapSessionCacheController() {
    }
}
