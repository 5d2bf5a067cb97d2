/*
 * Merges one chunk of a thread's letters. Each incoming letter is given the container id as its
 * thread id. A MailMessagesMerger whose stored-row condition is narrowed to that thread then does
 * the merge. load wraps the whole merge in a single cache batch.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cache.CacheManager;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * Merges a chunk of the messages of one thread (the container id is the thread id) into the
 * message table.
 */
public class MergeThreadMessages extends MergeMailItems<String> {

    public MergeThreadMessages(Context context, ContainerParams<String> params) {
        super(context, params);
    }

    /**
     * The merge's cache writes make one batch, as for the thread's representations (MergeThreads): the thread's list
     * that the change wakes reads the letters' index, which reaches the cache with the batch's end.
     */
    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) {
        CacheManager cache = CommonDataManager.getInstance(getAppContext()).getObjectCache();
        try {
            cache.beginBatch();
            return super.load(dao);
        } finally {
            // endBatch sits in finally, so the batch is closed even when the merge throws.
            cache.endBatch();
        }
    }

    @Override
    protected ContentMerger.MergeAdapter<String, MailMessage> createMerger(Dao<MailMessage, Integer> dao) {
        // Passed into the merger below along with the thread DAO, so the message merge can reach
        // the thread and representation tables.
        final Dao<MailThreadRepresentation, Integer> representationDao = getTypedDao(MailThreadRepresentation.class);
        final Dao<MailThread, Integer> threadDao = getTypedDao(MailThread.class);
        final String threadId = getParams().getContainerId();
        // The server's list items name no thread: the letters are the container's.
        for (MailMessage message : getParams().getItems()) {
            message.setMailThreadId(threadId);
        }
        // The account and the fromId/toId bounds of the chunk come from the params, as they do for
        // the other item merges.
        return new MailMessagesMerger(dao, isAllAccounts(), representationDao, threadDao, getParams().getAccount(),
                getParams().getFromId(), getParams().getToId()) {
            @Override
            Where<MailMessage, Integer> buildWhere() throws SQLException {
                // The inherited condition is narrowed by an AND on mail_thread_id. The stored rows
                // read through it are then only this thread's letters, even when letters of other
                // threads fall inside the same bounds.
                return super.buildWhere().and().eq("mail_thread_id", threadId);
            }
        };
    }
}
