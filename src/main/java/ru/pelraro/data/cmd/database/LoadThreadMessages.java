/*
 * Loads one page of a thread's messages for an account, where the thread is the String container
 * id. Messages come newest _id first, and any message whose mFolder is one of four fixed folder
 * ids is left out. The response carries the page, its size and null as the third value.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;

public class LoadThreadMessages extends DatabaseCommand<LoadMailsParams<String>, MailMessage, Integer> {

    public LoadThreadMessages(Context context, LoadMailsParams<String> params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) throws SQLException {
        QueryBuilder<MailMessage, Integer> q = dao.queryBuilder();
        // Limit and offset apply after the folder exclusions, so excluded messages never take up
        // page slots; e.g. limit 10 and offset 0 return up to the 10 highest-_id rows that remain.
        q.orderBy("_id", false)
                .limit((long) getParams().getLimit())
                .offset((long) getParams().getOffset()).where()
                .eq("mail_thread_id", getParams().getContainerId())
                .and().eq("account", getParams().getAccount())
                .and().ne("mFolder", 500002L)
                .and().ne("mFolder", 950L)
                .and().ne("mFolder", 500001L)
                .and().ne("mFolder", 500009L);
        PreparedQuery<MailMessage> messageQuery = q.prepare();
        List<MailMessage> messages = dao.query(messageQuery);
        // messages.size() is the size of this page, not the thread's total.
        return new AsyncDbHandler.CommonResponse<>(messages, messages.size(), null);
    }
}
