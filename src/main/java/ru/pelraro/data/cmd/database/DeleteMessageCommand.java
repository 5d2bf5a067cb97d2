/*
 * Removes one account's stored mail message together with its content row and the attachment,
 * attach-link and cloud-attachment rows tied to that content. The params tag names the account and
 * the value holds the message id, and both are matched wherever a lookup uses them. load first
 * reads the content so that its row id can drive the attachment deletes. It then deletes the
 * content and its dependents, passes the message to the mail entity storage, and finally deletes
 * the message row. An SQLException stops the sequence and is returned in the response, and deletes
 * already done here are not undone.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.network.TaggedValue;
import ru.pelraro.util.AccountSettings;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "DeleteMessageCommand", logLevel = Level.D)
public class DeleteMessageCommand extends DatabaseCommand<TaggedValue<String>, MailMessage, Integer> {

    private static final Log log = Log.getLog(DeleteMessageCommand.class);

    /**
     * DAOs for the dependent tables, looked up once from the content provider in the constructor.
     */
    private final Dao<MailMessageContent, Integer> contentDao;
    private final Dao<Attach, String> attachDao;
    private final Dao<AttachLink, Integer> attachLinkDao;
    private final Dao<AttachCloud, Integer> cloudAttachDao;
    /**
     * Storage helper built from the account settings over this command's DAO factory. It receives
     * each message just before that message's row is deleted.
     */
    private final MailEntityStorage messageHelper;
    public DeleteMessageCommand(Context context, TaggedValue<String> params, AccountSettings accountSettings) {
        super(context, MailMessage.class, params);
        contentDao = MailContentProvider.getMailsContentDao(context);
        attachDao = MailContentProvider.getAttachDao(context);
        attachLinkDao = MailContentProvider.getAttachLinkDao(context);
        cloudAttachDao = MailContentProvider.getCloudAttachmentsDao(context);
        messageHelper = accountSettings.createMailEntityStorage(asDaoFactory());
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer>
    load(Dao<MailMessage, Integer> mailsDao) throws SQLException {
        try {
            MailMessageContent content = getMessageContent();
            // Dependents are keyed by the content's row id. When no content row exists, the
            // attachment tables are left untouched and only the message itself is deleted.
            if (content !=  null) {
                // The content row is deleted first. The content object already loaded still
                // supplies the row id for the three deletes that follow.
                deleteMessageContent();
                deleteAttachments(content);
                deleteAttachLinks(content);
                deleteCloudAttachments(content);
            }

            // The message row is removed last, after all of its dependents.
            int deleted = deleteMessage(mailsDao);
            return new AsyncDbHandler.CommonResponse<>(deleted);
        } catch (SQLException e) {
            e.printStackTrace();
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }

    /**
     * Finds the message by id and account, hands it to the storage helper, then deletes it.
     * Returns 0 when no such message exists, otherwise the count from the DAO delete.
     */
    private int deleteMessage(Dao<MailMessage, Integer> mailsDao) throws SQLException {
        MailMessage message = mailsDao.queryBuilder().where()
                .eq("_id", getParams().getValue()).and()
                .eq("account", getParams().getTag())
                .queryForFirst();
        if (message != null) {
            // The storage helper sees the message while its row still exists.
            messageHelper.updateMessage(message);
            return mailsDao.delete(message);
        }
        return 0;
    }

    /**
     * Returns the content row with the same id and account as the message, or null if there is
     * none.
     */
    private MailMessageContent getMessageContent() throws SQLException {
        return contentDao.queryBuilder().where()
                .eq("_id", getParams().getValue()).and()
                .eq("account", getParams().getTag())
                .queryForFirst();
    }

    /**
     * Deletes the content row that matches the message id and account, and logs how many rows were
     * removed.
     */
    private void deleteMessageContent() throws SQLException {
        DeleteBuilder<MailMessageContent, Integer> deleteContentBuilder = contentDao.deleteBuilder();
        deleteContentBuilder.where()
                .eq("_id", getParams().getValue()).and()
                .eq("account", getParams().getTag()).prepare();
        int delete = contentDao.delete(deleteContentBuilder.prepare());
        log.d("deleteMailMessageContent, delete count = " + delete);
    }

    /**
     * Deletes every attachment row whose mMessageContent_id column points at this content's row
     * id.
     */
    private void deleteAttachments(MailMessageContent content) throws SQLException {
        DeleteBuilder<Attach, String> attachDeleteBuilder = attachDao.deleteBuilder();
        attachDeleteBuilder.where().eq("mMessageContent_id", content.getRowId()).prepare();
        int delete = attachDao.delete(attachDeleteBuilder.prepare());
        log.d("deleteMailAttachments, delete count = " + delete);
    }

    /**
     * Same kind of delete for attach links, keyed by the messageContent_id column.
     */
    private void deleteAttachLinks(MailMessageContent content) throws SQLException {
        DeleteBuilder<AttachLink, Integer> attachLinkDeleteBuilder = attachLinkDao.deleteBuilder();
        attachLinkDeleteBuilder.where().eq("messageContent_id", content.getRowId()).prepare();
        int delete = attachLinkDao.delete(attachLinkDeleteBuilder.prepare());
        log.d("deleteMailAttachLinks, delete count = " + delete);
    }

    /**
     * Cloud attachments link to the content through a column named messageContent.
     */
    private void deleteCloudAttachments(MailMessageContent content) throws SQLException {
        DeleteBuilder<AttachCloud, Integer> cloudAttachmentDeleteBuilder = cloudAttachDao.deleteBuilder();
        cloudAttachmentDeleteBuilder.where().eq("messageContent", content.getRowId()).prepare();
        int delete = cloudAttachDao.delete(cloudAttachmentDeleteBuilder.prepare());
        log.d("deleteMailCloudAttachments, delete count = " + delete);
    }
}
