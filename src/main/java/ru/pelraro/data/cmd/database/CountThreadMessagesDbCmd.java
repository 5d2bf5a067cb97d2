/*
 * One COUNT query over messages filtered by thread id and account, both taken from the tagged
 * params.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.network.TaggedValue;

/**
 * Counts the stored messages of one thread of an account (value: thread id, tag: account). The
 * count is the response's count.
 */
public class CountThreadMessagesDbCmd extends DatabaseCommand<TaggedValue<String>, MailMessage, String> {

    public CountThreadMessagesDbCmd(Context context, TaggedValue<String> params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, String> load(@NonNull Dao<MailMessage, String> dao) throws SQLException {
        // countOf runs a COUNT over this where clause, so no message rows are loaded.
        long count = dao.queryBuilder().where()
                .eq(MailMessage.COL_NAME_MAIL_THREAD_ID, getParams().getValue())
                .and().eq(MailMessage.COL_NAME_ACCOUNT, getParams().getTag())
                .countOf();
        // The long count is cast to int, which keeps it exact up to Integer.MAX_VALUE.
        return new AsyncDbHandler.CommonResponse<>((int) count);
    }
}
