/*
 * Sets a change flag in the changes column of selected messages of one account and reports how
 * many rows changed. load builds a single update whose filter takes the ids and the account from
 * MaskParams, optionally narrowed to newsletter messages. The new column value comes from
 * buildFlagUpdate.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;

import ru.pelraro.data.entities.MailMessage;

public class UpdateMessagesMaskCommand extends DatabaseCommand<UpdateMessagesMaskCommand.MaskParams, MailMessage, Integer> {

    public UpdateMessagesMaskCommand(Context context, MaskParams params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) throws SQLException {
        int result = updateMasks(dao);
        return new AsyncDbHandler.CommonResponse<MailMessage, Integer>(result);
    }

    /**
     * The filter is chained onto the update builder's own Where, so the optional newsletter
     * condition becomes part of the same update.
     */
    private int updateMasks(Dao<MailMessage, Integer> dao) throws SQLException {
        UpdateBuilder<MailMessage, Integer> updateBuilder = dao.updateBuilder();
        Where<MailMessage, Integer> filter =
                updateBuilder.where().in("_id", (Object[]) getParams().messageIds).and()
                .eq("account", getParams().getAccount());
        if (getParams().isNewsletterOnly()) {
            filter.and().eq("is_newsletter", true);
        }
        // isAllAccounts supplies the expression from buildFlagUpdate for the mask with the value
        // true; only the changes column is updated.
        updateBuilder.updateColumnExpression("changes", isAllAccounts());
        return updateBuilder.update();
    }

    private String isAllAccounts() {
        return BaseThreadsAndMailsDbCmd.buildFlagUpdate("changes", getParams().getMask(), true);
    }

    public static class MaskParams {

        private final String account;
        private final int mask;
        private final String[] messageIds;
        private final boolean silent;
        private final boolean newsletterOnly;

        public MaskParams(String account, int mask, String[] messageIds, boolean silent, boolean newsletterOnly) {
            this.account = account;
            this.mask = mask;
            // The ids are cloned, so later edits to the caller's array change neither the update
            // nor equality.
            this.messageIds = messageIds.clone();
            this.silent = silent;
            this.newsletterOnly = newsletterOnly;
        }

        public String getAccount() {
            return account;
        }

        public int getMask() {
            return mask;
        }

        public boolean isNewsletterOnly() {
            return newsletterOnly;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MaskParams)) return false;

            MaskParams that = (MaskParams) o;

            // Equality covers every field, with the id arrays compared by content.
            return mask == that.mask && silent == that.silent && newsletterOnly == that.newsletterOnly && Objects.equals(account,
                    that.account) && Arrays.equals(messageIds, that.messageIds);

        }

        @Override
        public int hashCode() {
            int result = Objects.hash(account, mask, silent, newsletterOnly);
            result = 31 * result + Arrays.hashCode(messageIds);
            return result;
        }
    }
}
