/*
 * Collects the prefetched file paths of every attachment kind for one account, each paired with
 * the date of its message. It walks the account's message contents in descending _id order. For
 * each one it queries Attach, AttachLink, AttachCloud and AttachCloudStock rows that have a
 * non-null path_to_prefetch, reading them through the raw Android cursor. The result is a flat
 * list of AttachmentHelper.FileRef placed in the response.
 */
package ru.pelraro.data.cmd.database;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachmentHelper;

public class LoadAllAttachesFromDbCmd extends DatabaseCommand<String, Attach, String> {

    public LoadAllAttachesFromDbCmd(Context context, String account) {
        super(context, Attach.class, account);
    }

    @Override
    public CommonResponse<Attach, String> load(Dao<Attach, String> dao) throws SQLException {
        List<MailMessageContent> messageContents = isAllAccounts();
        List<AttachmentHelper.FileRef> attaches = new ArrayList<>();
        for (MailMessageContent messageContent : messageContents) {
            collectAttaches(messageContent, attaches);
        }
        return new CommonResponse<>((Object) attaches);
    }

    private void collectAttaches(MailMessageContent messageContent, List<AttachmentHelper.FileRef> attaches) throws SQLException {
        Dao<MailMessage, Integer> messageDao = getTypedDao(MailMessage.class);
        // Each attachment table names its content foreign key differently, hence the per-call
        // column name.
        attaches.addAll(queryPrefetchedAttaches(Attach.class, messageContent, "mMessageContent_id", messageDao));
        attaches.addAll(queryPrefetchedAttaches(AttachLink.class, messageContent, "messageContent_id", messageDao));

        attaches.addAll(queryPrefetchedAttaches(AttachCloud.class, messageContent, "messageContent", messageDao));
        attaches.addAll(queryPrefetchedAttaches(AttachCloudStock.class, messageContent, "messageContent", messageDao));
    }

    private <T> List<AttachmentHelper.FileRef> queryPrefetchedAttaches(Class<T> daoClass, MailMessageContent messageContent,
                                                      String idName, Dao<MailMessage, Integer> messageDao) throws SQLException {
        Dao<T, Object> dao = getTypedDao(daoClass);
        QueryBuilder<T, Object> builder = dao.queryBuilder();
        // Only the path column is selected, so rows are read through the cursor rather than as
        // mapped entities.
        builder.selectColumns("path_to_prefetch").where()
                .isNotNull("path_to_prefetch").and().eq(idName, messageContent.getRowId());
        CloseableIterator<T> iterator = dao.iterator(builder.prepare());
        return readPrefetched(messageContent, iterator, messageDao);
    }

    private List<AttachmentHelper.FileRef> readPrefetched(MailMessageContent messageContent, CloseableIterator<?> iterator, Dao<MailMessage, Integer> messageDao) throws SQLException {
        // The cast relies on the Android ORMLite results type, which exposes the underlying
        // Cursor.
        AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
        List<AttachmentHelper.FileRef> refs = new ArrayList<>();
        // The cursor is closed when reading ends, even if a message lookup throws.
        try (Cursor cursor = results.getRawCursor()) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String path = cursor.getString(cursor.getColumnIndex("path_to_prefetch"));
                // The same message is looked up again for every row of one content; each ref gets
                // its date in epoch milliseconds.
                MailMessage message = findMessage(messageContent, messageDao);
                long messageDate = message.getDate().getTime();
                refs.add(new AttachmentHelper.FileRef(path, messageDate));
                cursor.moveToNext();
            }
        }
        return refs;
    }

    /**
     * Returns the parameter account's message contents, highest _id first.
     */
    private List<MailMessageContent> isAllAccounts() throws SQLException {
        Dao<MailMessageContent, Object> dao = getTypedDao(MailMessageContent.class);
        QueryBuilder<MailMessageContent, Object> queryBuilder = dao.queryBuilder();
        return queryBuilder.orderBy("_id", false).where()
                .eq("account", getParams()).query();
    }

    /**
     * Finds the message whose _id equals the content's id within the same account.
     */
    private MailMessage findMessage(MailMessageContent messageContent, Dao<MailMessage, Integer> messageDao) throws SQLException {
        return messageDao.queryBuilder().where()
                .eq("_id", messageContent.getId()).and().eq("account", getParams()).queryForFirst();
    }
}
