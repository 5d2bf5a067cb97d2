/*
 * Base for prefetch chains: an authorized command group bound to one mailbox's login and server
 * API. Subclasses extend the chain by appending commands as earlier ones finish. A stop flag gates
 * addCommand, so nothing new joins the chain once cancelAll has run.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

/**
 * Prefetch will not execute any commands after {@link #cancelAll()}
 */
public class PrefetchCommand extends AuthorizedCommandImpl {

    private final MailboxContext params;
    /**
     * Set from the mailbox's account id in every constructor, not from a folder selection.
     */
    private long folderId;

    /**
     * AtomicBoolean makes a cancel from another thread visible to addCommand without locking.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);

    public PrefetchCommand(Context context, MailboxContext params) {
        // This constructor always passes false for the first-time flag; the three-argument
        // constructor lets callers choose.
        super(context, false, MailboxUtils.getLogin(params), MailboxUtils.toServerApi(params));
        this.params = params;
        folderId = this.params.getAccountId();
    }

    public PrefetchCommand(Context context, MailboxContext params, boolean isFirstTimePrefetch) {
        super(context, isFirstTimePrefetch, MailboxUtils.getLogin(params), MailboxUtils.toServerApi(params));
        this.params = params;
        folderId = this.params.getAccountId();
    }

    public long getFolderId() {
        return folderId;
    }

    public PrefetchCommand(CommonDataManager dataManager, MailboxContext params) {
        this(dataManager.getContext(), params, false);
    }

    public MailboxContext getParams() {
        return params;
    }

    @Override
    public void addCommand(Command<?, ?> cmd) {
        // Ignores the command after cancellation, so follow-ups queued by commands that are still
        // running are dropped too.
        if (!stopped.get()) {
            super.addCommand(cmd);
        }
    }

    public void cancelAll() {
        // The flag is set before the queue is cleared, so a command added during removal is
        // refused rather than left queued.
        stopped.set(true);
        removeAllCommands();
    }
}
