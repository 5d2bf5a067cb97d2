/*
 * Abstract base for commands that read one stored send-parameters row. loadParams hands a
 * BlobColumnsReader the table name, a where clause from the caller and two column sets. The heavy
 * set holds text columns, each paired with the setter that stores its value; the light set is a
 * fixed list of names. Subclasses provide the query and may narrow the heavy set by overriding
 * getHeavyColumns.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.cmd.database.BlobColumnsReader;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public abstract class LoadSendMessagePersistParamsCmd<Params> extends DatabaseCommand<Params, SendMessagePersistParamsImpl, Long> {

    public LoadSendMessagePersistParamsCmd(Context context, Params params) {
        super(context, SendMessagePersistParamsImpl.class, params);
    }


    /**
     * The table name passed here must match the entity's table, and the where clause is built
     * against that same table.
     */
    public SendMessagePersistParamsImpl loadParams(Dao<SendMessagePersistParamsImpl, Long> dao, Where<SendMessagePersistParamsImpl, Long> where) throws SQLException {
        return new BlobColumnsReader<>(dao, "send_message_persist_parameters", getHeavyColumns(), getLightColumns(), where).read();
    }

    /**
     * Defaults to all four body columns. Arrays.asList returns a fixed-size list, so an override
     * should build its own list rather than add to this one.
     */
    @NonNull
    protected List<SendMessageHeavyColumns> getHeavyColumns() {
        return Arrays.asList(SendMessageHeavyColumns.values());
    }

    /**
     * Thirty plain column names, passed as they are; a new entity column reaches the reader only
     * if it is added here or to the heavy enum.
     */
    private List<String> getLightColumns() {
        return Arrays.asList(
                "id",
                "generated_param_id",
                "bundle_message_id",
                "sending_mode_message_id",
                "subject",
                "cc",
                "bcc",
                "to",
                "has_inline_attaches",
                "from",
                "send_message_type",
                "send_message_reason",
                "attachments",
                "removed_attache_indexes",
                "money_attaches",
                "account",
                "state",
                "sending_error_message",
                "_id_error_status",
                "send_date",
                "linked_attach_meta",
                "linked_cc",
                "linked_bcc",
                "linked_date",
                "linked_from",
                "linked_from_short",
                "html_body_factory",
                "linked_to",
                "linked_subj",
                "transaction_category");
    }

    /**
     * Each constant names a body column and, through setToContent, writes that column's string
     * value into the matching field of the entity.
     */
    enum SendMessageHeavyColumns implements BlobColumnsReader.BlobColumn<SendMessagePersistParamsImpl> {

        HTML("message_body_html") {
            @Override
            public void setToContent(SendMessagePersistParamsImpl content, String value) {
                content.setMessageBodyHtml(value);
            }
        },
        PLAIN_TEXT("message_body_plain") {
            @Override
            public void setToContent(SendMessagePersistParamsImpl content, String value) {
                content.setMessageBodyPlain(value);
            }
        },
        LINKED_HTML_BODY("linked_html_body") {
            @Override
            public void setToContent(SendMessagePersistParamsImpl content, String value) {
                content.setLinkedHtmlBody(value);
            }
        },
        LINKED_HTML_BODY_PLAIN("linked_html_body_plain") {
            @Override
            public void setToContent(SendMessagePersistParamsImpl content, String value) {
                content.setLinkedHtmlBodyPlain(value);
            }
        };

        private String mColumnName;

        SendMessageHeavyColumns(String columnName) {
            mColumnName = columnName;
        }

        @Override
        public String getColumnName() {
            return mColumnName;
        }
    }

}
