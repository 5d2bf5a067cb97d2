/*
 * Fetches one message by account, the tag of the params, and _id, the value, using String keys.
 * The response always holds a list: empty when no row matches, otherwise a one-element list, so
 * callers never receive a null item.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.network.TaggedValue;

public class LoadMessageDbCmd extends DatabaseCommand<TaggedValue<String>, MailMessage, String> {

    public LoadMessageDbCmd(Context context, TaggedValue<String> item) {
        super(context, MailMessage.class, item);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, String> load(Dao<MailMessage, String> dao) throws SQLException {
        QueryBuilder<MailMessage, String> builder = dao.queryBuilder();
        MailMessage item = builder.where()
                .eq("account", getParams().getTag())
                .and()
                .eq("_id", getParams().getValue())
                .queryForFirst();
        List<MailMessage> messages;
        // queryForFirst returns null when nothing matches, and that case is mapped to an empty
        // list.
        if (item == null) {
            messages = Collections.emptyList();
        } else {
            messages = Collections.singletonList(item);
        }
        return new AsyncDbHandler.CommonResponse<>(messages);
    }
}
