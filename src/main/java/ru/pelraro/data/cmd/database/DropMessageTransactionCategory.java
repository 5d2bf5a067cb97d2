/*
 * Sets one message's transaction_category column to NO_CATEGORIES and returns the number of rows
 * updated. The params tag is the account and the value is the message id.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.network.TaggedValue;

public class DropMessageTransactionCategory extends DatabaseCommand<TaggedValue, MailMessage, String> {


    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, String> load(Dao<MailMessage, String> mailsDao) throws SQLException {
        UpdateBuilder<MailMessage, String> updateBuilder = mailsDao.updateBuilder();
        // Both account and id must match, so a message with the same id under another account is
        // left alone.
        updateBuilder.updateColumnValue("transaction_category", MailItemTransactionCategory.NO_CATEGORIES)
                .where()
                .eq("account", getParams().getTag()).and()
                .eq("_id", getParams().getValue());
        int update = updateBuilder.update();
        return new AsyncDbHandler.CommonResponse<>(update);
    }

    /**
     * The only constructor is protected and passes null for context, entity class and params. It
     * can therefore be called only from this package or from a subclass.
     */
    protected DropMessageTransactionCategory() {
        super(null, null, null);
    }
}
