/*
 * Fetches the stored content row for a message id and account, substituting a caller-supplied
 * fallback when no row matches. The two constructors differ only in whether a fallback is given.
 * Params also carries the wanted content types, which take part in equality and hashing but are
 * not read by load. getContext exposes the command's application context to callers.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Arrays;

import ru.pelraro.data.entities.MailMessageContent;

/**
 * Reads the stored content of one message of an account. The response's item is the content, or
 * null when none is stored (then the content handed to the command, if any).
 */
public class SelectMailContent extends DatabaseCommand<SelectMailContent.Params, MailMessageContent, Integer> {

    /**
     * Returned as is when the lookup finds nothing. It may be null, and then the response has no
     * item and a count of 0.
     */
    private final MailMessageContent fallback;

    public SelectMailContent(Context context, Params params) {
        this(context, params, null);
    }

    public SelectMailContent(Context context, Params params, MailMessageContent fallback) {
        super(context, MailMessageContent.class, params);
        this.fallback = fallback;
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessageContent, Integer> load(@NonNull Dao<MailMessageContent, Integer> dao) throws SQLException {
        // Both the message id and the account must match, so the same message id stored under
        // another account is not returned.
        MailMessageContent content = dao.queryBuilder().where()
                .eq("_id", getParams().getMessageId())
                .and().eq("account", getParams().getAccount())
                .queryForFirst();
        if (content == null) {
            content = fallback;
        }
        // The count reflects the returned object, not the database: a fallback gives 1 even though
        // no row was read.
        return new AsyncDbHandler.CommonResponse<>(content, content == null ? 0 : 1);
    }

    public Context getContext() {
        return getAppContext();
    }

    /**
     * The kinds of body a caller wants from the content.
     */
    public enum ContentType {
        HTML,
        PLAIN_TEXT,
        FORMATTED_HTML,
        AMP
    }

    public static class Params {
        private final String messageId;
        private final String account;
        private final ContentType[] contentTypes;

        /**
         * The varargs array is stored by reference, so a caller that passes its own array and
         * later changes it also changes these params and their hash.
         */
        public Params(String messageId, String account, ContentType... contentTypes) {
            this.messageId = messageId;
            this.account = account;
            this.contentTypes = contentTypes;
        }

        public String getMessageId() {
            return messageId;
        }

        public String getAccount() {
            return account;
        }

        public ContentType[] getContentTypes() {
            return contentTypes;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // messageId is dereferenced directly, so it must be non-null, while account may be
            // null. Content types are compared element by element in order, so {HTML, AMP} and
            // {AMP, HTML} are different params.
            return messageId.equals(params.messageId)
                    && (account != null ? account.equals(params.account) : params.account == null)
                    && Arrays.equals(contentTypes, params.contentTypes);
        }

        @Override
        public int hashCode() {
            // Built from the same three fields as equals, so equal params always hash alike.
            int result = messageId.hashCode();
            result = 31 * result + (account != null ? account.hashCode() : 0);
            return 31 * result + Arrays.hashCode(contentTypes);
        }
    }
}
