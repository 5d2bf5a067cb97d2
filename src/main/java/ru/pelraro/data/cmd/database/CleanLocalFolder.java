/*
 * Deletes all local messages of one folder for one account. In the params, the tag is the account
 * and the value is the folder id. Before deleting, it records the folder as a message container in
 * the account's entity storage.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailEntityContainerType;
import ru.pelraro.logic.content.MailEntityType;
import ru.pelraro.network.TaggedValue;
import ru.pelraro.util.AccountSettings;

public class CleanLocalFolder extends DatabaseCommand<TaggedValue<Long>, MailMessage, Integer> {

    private final MailEntityStorage storage;

    public CleanLocalFolder(Context context, TaggedValue<Long> account, AccountSettings settings) {
        super(context, MailMessage.class, account);
        // The storage is taken from the account settings at construction, and it gets this
        // command's DAO factory.
        storage = settings.getEntityStorage(asDaoFactory());
    }

    @Override
    public CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) throws SQLException {
        // The folder is registered in storage before the query runs, with its id passed as a
        // string.
        storage.addContainerEntity(MailEntityType.MESSAGE, getParams().getTag(), MailEntityContainerType.FOLDER, getParams().getValue().toString());
        List<MailMessage> all = dao.queryBuilder().where()
                .eq("mFolder", getParams().getValue()).and()
                .eq("account", getParams().getTag())
                .query();
        // The matching rows are loaded first and then deleted as a collection. The response holds
        // the deleted count that ORMLite returns.
        return new CommonResponse<>(dao.delete(all));
    }
}
