/*
 * Narrows the parent thread-message query to messages marked is_new, adding that condition after
 * the parent's own conditions.
 */
package ru.pelraro.logic.cmd.prefetch;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.data.entities.MailMessage;

public class SelectUnreadMailsInThread extends SelectMessagesInThreadDbCmd {

    @Override
    protected void configureWhere(Where<MailMessage, String> where) throws SQLException {
        super.configureWhere(where);
        where.and()
                .eq("is_new", true);
    }

    protected SelectUnreadMailsInThread() {
        super(null, null);
    }
}
