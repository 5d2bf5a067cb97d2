/*
 * Sets the transaction category of one message found by its id. It reads the message, changes the
 * category on the loaded entity and writes it back. The response carries the message and the count
 * of updated rows. The params form an immutable value with equals and hashCode over both fields.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Objects;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailItemTransactionCategory;

public class ChangeMailCategoryCommand extends DatabaseCommand<ChangeMailCategoryCommand.ChangeMailCategoryParams, MailMessage, String> {

    public ChangeMailCategoryCommand(Context context, ChangeMailCategoryParams params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public CommonResponse<MailMessage, String> load(Dao<MailMessage, String> dao) throws SQLException {
        // queryForFirst returns null when no message has this id; then no row is updated.
        MailMessage message = dao.queryBuilder().where().eq("_id", getParams().getMessageId()).queryForFirst();
        if (message == null) {
            // A null message with count 0 tells the caller that nothing matched, as opposed to a
            // failed write.
            return new CommonResponse<>(null, 0);
        }
        message.setTransactionCategory(getParams().getCategory());
        // update writes the whole loaded entity back by its id and returns the number of rows that
        // ORMLite reports as changed.
        int result = dao.update(message);
        return new CommonResponse<>(message, result);
    }

    public static class ChangeMailCategoryParams {

        private final MailItemTransactionCategory category;
        private final String messageId;

        public ChangeMailCategoryParams(MailItemTransactionCategory category, String messageId) {
            this.category = category;
            this.messageId = messageId;
        }

        public MailItemTransactionCategory getCategory() {
            return category;
        }

        public String getMessageId() {
            return messageId;
        }

        /**
         * Two params are equal when the category is the same reference and the message ids are
         * equal or both null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ChangeMailCategoryParams params = (ChangeMailCategoryParams) o;
            return category == params.category && Objects.equals(messageId, params.messageId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(category, messageId);
        }
    }
}
