package ru.pelraro.data.cmd.imap;

/**
 * Key under which IMAP commands share their reuse policy: commands of the same class and params
 * that run on one connected store are not run twice at once.
 */
final class ImapSessionCacheController {

    private ImapSessionCacheController() {
    }
}
