/*
 * Narrows the parent thread-message query to messages that have attachments. It keeps the parent's
 * conditions and adds has_attach = true after them.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.data.entities.MailMessage;

public class SelectMailWithAttachmentInThread extends SelectMessagesInThreadDbCmd {

    public SelectMailWithAttachmentInThread(Context context, SelectMessagesInThreadDbCmd.Params params) {
        super(context, params);
    }

    @Override
    protected void configureWhere(Where<MailMessage, String> where) throws SQLException {
        super.configureWhere(where);
        where.and()
                .eq("has_attach", true);
    }
}
