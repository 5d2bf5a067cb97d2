/*
 * Narrows the parent's thread message query to messages whose has_content is false. The parent's
 * conditions are added first, so and() joins onto them.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.data.entities.MailMessage;

public class SelectBodylessMailsInThread extends SelectMessagesInThreadDbCmd{
    public SelectBodylessMailsInThread(Context context, SelectMessagesInThreadDbCmd.Params param) {
        super(context, param);
    }

    @Override
    protected void configureWhere(Where<MailMessage, String> where) throws SQLException {
        super.configureWhere(where);
        where.and().eq("has_content", false);
    }
}
