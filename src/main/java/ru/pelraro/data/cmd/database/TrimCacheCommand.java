/*
 * Removes entries from the ORMLite object cache of the message DAO, one folder at a time, for one
 * account. For each folder in the mailbox's folder cache it builds a CacheIndex on account and
 * folder with offset 20. It queries the in-memory message cache and thread-representation cache
 * with that index and removes the ids they return from the DAO's ObjectCache. No database rows are
 * read or written, and the response always carries a count of 0.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ObjectCache;

import java.sql.SQLException;

import ru.pelraro.data.cache.CacheIndex;
import ru.pelraro.data.cache.CollectionCache;
import ru.pelraro.data.cache.MailColumn;
import ru.pelraro.data.cache.MailMessageCacheMap;
import ru.pelraro.data.cache.MailThreadRepresentationCache;
import ru.pelraro.data.cache.MailboxCache;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.RawId;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Log;

public class TrimCacheCommand extends DatabaseCommand<Void, MailMessage, Integer> {

    private static final Log LOG = Log.getLog(TrimCacheCommand.class);

    private final MailboxCache mailboxCache;
    private final String account;

    public TrimCacheCommand(Context context, MailboxCache mailboxCache, String account) {
        // The command takes no params; the account and the mailbox cache are kept in fields
        // instead.
        super(context, MailMessage.class, null);
        this.mailboxCache = mailboxCache;
        this.account = account;
    }

    @Override
    @NonNull
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) throws SQLException {
        final MailMessageCacheMap messageCache = mailboxCache.getMessageCache();
        final MailThreadRepresentationCache mailThreadRepresentationCache = mailboxCache.getThreadRepresentationCache();
        // One ObjectCache, taken from the message DAO, receives the removals for both MailMessage
        // and MailThreadRepresentation, each keyed by its class.
        final ObjectCache objectCache = dao.getObjectCache();
        for (MailBoxFolder folder : mailboxCache.getFolderCache().getAll()) {
            final CacheIndex.CacheIndexBuilder messageIndexBuilder = new CacheIndex.CacheIndexBuilder()
                    .addEntity(MailColumn.ACCOUNT, account)
                    .addEntity(MailColumn.FOLDER, folder.getId())
                    .setOffset(20);
            // Outbox folders order their messages with OutboxMessageComparator, so for them the
            // index selects entries by that ordering. The thread index built below never sets a
            // comparator.
            if (MailBoxFolder.isOutbox(folder)) {
                messageIndexBuilder.setComparator(new OutboxMessageComparator());
            }
            evictMatching(MailMessage.class, objectCache, messageCache, messageIndexBuilder.build());
            evictMatching(MailThreadRepresentation.class, objectCache, mailThreadRepresentationCache,
                    new CacheIndex.CacheIndexBuilder().addEntity(MailColumn.ACCOUNT, account)
                            .addEntity(MailColumn.FOLDER, folder.getId())
                            .setOffset(20).build());
        }
        return new AsyncDbHandler.CommonResponse<>(0);
    }

    /**
     * Removes from objectCache, under tClass, the generated id of each entry the collection cache
     * returns for the index. The collection cache is only queried and is not changed.
     */
    private <T extends RawId<ID> & Comparable<T>, ID> void evictMatching(Class<T> tClass, ObjectCache objectCache, CollectionCache<T, ID> collectionCache, CacheIndex cacheIndex) {
        for (T message : collectionCache.query(cacheIndex)) {
            objectCache.remove(tClass, message.getGeneratedId());
        }
    }
}
