/*
 * Works in a fixed order. It finds the stored content row by message id and account, reuses that
 * row's generated id and clears its four kinds of attachments. It then writes the content,
 * recreates every attachment pointing at it, sets has_content on the letter and reads the letter
 * back. Because the old children are cleared before the new ones are created, loading the same
 * body twice leaves one set of attachments.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;

/**
 * Stores a letter's body loaded from the server: the content row (replacing the one stored for
 * the same letter and account), its attachments, link, cloud-stock and money attachments, and
 * marks the letter as having its content. The response's item is the stored letter (null when it is not stored).
 */
public class InsertMailContentCommand extends DatabaseCommand<InsertMailContentCommand.Params, MailMessage, String> {

    public InsertMailContentCommand(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, String> load(Dao<MailMessage, String> dao) throws SQLException {
        MailMessageContent content = getParams().getContent();
        Dao<MailMessageContent, Integer> contentDao = getTypedDao(MailMessageContent.class);
        MailMessageContent stored = contentDao.queryBuilder().where().eq("_id", content.getId()).and()
                .eq("account", content.getAccount()).queryForFirst();
        if (stored != null) {
            // Taking the stored generated id makes update overwrite that row instead of adding a
            // second content row for the same letter.
            content.setGeneratedId(stored.getGeneratedId());
            // The old attachments are deleted before the new ones are created below, so a reload
            // replaces them instead of adding to them.
            deleteAttachments(stored);
            contentDao.update(content);
        } else {
            // ORMLite's create fills in the new row's generated id, which the attachment rows
            // below store as their foreign key.
            contentDao.create(content);
        }
        Dao<Attach, Integer> attachDao = getTypedDao(Attach.class);
        for (Attach attach : content.getAttachList()) {
            // Each attachment is pointed at the content just written before it is inserted, so its
            // foreign column holds that content's id.
            attach.setMessageContent(content);
            attachDao.create(attach);
        }
        Dao<AttachLink, Integer> linkDao = getTypedDao(AttachLink.class);
        for (AttachLink link : content.getAttachLinksList()) {
            link.setMessageContent(content);
            linkDao.create(link);
        }
        Dao<AttachCloudStock, Integer> stockDao = getTypedDao(AttachCloudStock.class);
        for (AttachCloudStock stock : content.getAttachmentsCloudStock()) {
            stock.setMessageContent(content);
            stockDao.create(stock);
        }
        Dao<AttachMoney, Integer> moneyDao = getTypedDao(AttachMoney.class);
        for (AttachMoney money : content.getAttachMoney()) {
            money.setMessageContent(content);
            moneyDao.create(money);
        }
        // Only the has_content column is changed, matched on message id and account; when no
        // letter matches, no row is updated.
        UpdateBuilder<MailMessage, String> update = dao.updateBuilder();
        update.updateColumnValue("has_content", true);
        update.where().eq("_id", content.getId()).and().eq("account", content.getAccount());
        update.update();
        MailMessage message = dao.queryBuilder().where().eq("_id", content.getId()).and()
                .eq("account", content.getAccount()).queryForFirst();
        // A letter that was found gives count 1; a missing one gives count 0.
        return new AsyncDbHandler.CommonResponse<>(message, message == null ? 0 : 1);
    }

    /**
     * Clears the children by the stored content's generated id; each child table names its foreign
     * column differently, so each delete uses its own column name.
     */
    private void deleteAttachments(MailMessageContent stored) throws SQLException {
        Dao<Attach, Integer> attachDao = getTypedDao(Attach.class);
        DeleteBuilder<Attach, Integer> attaches = attachDao.deleteBuilder();
        attaches.where().eq("mMessageContent_id", stored.getGeneratedId());
        attaches.delete();
        Dao<AttachLink, Integer> linkDao = getTypedDao(AttachLink.class);
        DeleteBuilder<AttachLink, Integer> links = linkDao.deleteBuilder();
        links.where().eq("messageContent_id", stored.getGeneratedId());
        links.delete();
        Dao<AttachCloudStock, Integer> stockDao = getTypedDao(AttachCloudStock.class);
        DeleteBuilder<AttachCloudStock, Integer> stock = stockDao.deleteBuilder();
        stock.where().eq("messageContent", stored.getGeneratedId());
        stock.delete();
        Dao<AttachMoney, Integer> moneyDao = getTypedDao(AttachMoney.class);
        DeleteBuilder<AttachMoney, Integer> money = moneyDao.deleteBuilder();
        money.where().eq("message_content", stored.getGeneratedId());
        money.delete();
    }

    public static class Params {
        private final MailMessageContent content;

        public Params(MailMessageContent content) {
            this.content = content;
        }

        public MailMessageContent getContent() {
            return content;
        }
    }
}
