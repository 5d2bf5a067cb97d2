/*
 * Removes one account's entries from the cache manager, on the executor named DATABASE. The
 * account name travels as the command's params. removeAccountData makes five removeIf passes
 * between beginBatch and endBatch, over folders, messages, thread representations, threads and
 * filters, and matches each entry by its account name. It always returns null.
 */
package ru.pelraro.data.cmd.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.data.cache.CacheManager;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "RemoveAccountDataFromCacheCommand")
public class RemoveAccountDataFromCacheCommand extends Command {

	private static Log log = Log.getLog(RemoveAccountDataFromCacheCommand.class);

    @NonNull
    private final CacheManager cache;

    public RemoveAccountDataFromCacheCommand(@NonNull CacheManager cache, @NonNull String accountName) {
        super(accountName);
        this.cache = cache;
    }

    @Override
    @NonNull
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    @Nullable
    protected Object onExecute(CommandContext context) {
        return removeAccountData(context);
    }

    @Nullable
    protected Void removeAccountData(CommandContext context) {
        // The constructor hands the account name to super, which is where getParams gets it.
        final String accountName = (String) getParams();
        // endBatch is reached only after every removeIf call has returned.
        cache.beginBatch();
        cache.removeIf(MailBoxFolder.class, new CacheManager.EntryMatcher<MailBoxFolder>() {
            @Override
            public boolean matches(MailBoxFolder entry) {
                // The comparison starts from the non-null account name, so an entry with a null
                // account name just fails to match.
                return accountName.equals(entry.getAccountName());
            }
        });
        cache.removeIf(MailMessage.class, new CacheManager.EntryMatcher<MailMessage>() {
            @Override
            public boolean matches(MailMessage entry) {
                return accountName.equals(entry.getAccountName());
            }
        });
        cache.removeIf(MailThreadRepresentation.class, new CacheManager.EntryMatcher<MailThreadRepresentation>() {
            @Override
            public boolean matches(MailThreadRepresentation entry) {
                // Thread representations are matched through their owning thread's account name,
                // so each one must have its thread set or this throws.
                return accountName.equals(entry.getMailThread().getAccountName());
            }
        });
        cache.removeIf(MailThread.class, new CacheManager.EntryMatcher<MailThread>() {
            @Override
            public boolean matches(MailThread entry) {
                return accountName.equals(entry.getAccountName());
            }
        });
        cache.removeIf(Filter.class, new CacheManager.EntryMatcher<Filter>() {
            @Override
            public boolean matches(Filter entry) {
                return accountName.equals(entry.getAccountName());
            }
        });
        cache.endBatch();
        return null;
    }
}
