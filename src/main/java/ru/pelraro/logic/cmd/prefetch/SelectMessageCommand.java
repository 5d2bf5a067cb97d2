/*
 * Looks up one message by its _id within one account. The tagged value carries the id as its value
 * and the account as its tag.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.network.TaggedValue;

public class SelectMessageCommand extends DatabaseCommand<TaggedValue<String>, MailMessage, String> {

    public SelectMessageCommand(Context context, TaggedValue<String> params) {
        super(context, MailMessage.class, params);
    }


    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, String> load(Dao<MailMessage, String> d) throws SQLException {
        // queryForFirst returns the first matching row, or null when no message matches.
        MailMessage result = d.queryBuilder().where()
                .eq("_id", getParams().getValue())
                .and()
                .eq("account", getParams().getTag())
                .queryForFirst();

        // The count records whether a message was found: 1 when one is found, 0 when none is.
        return new AsyncDbHandler.CommonResponse<>(result, result == null ? 0 : 1);
    }
}
