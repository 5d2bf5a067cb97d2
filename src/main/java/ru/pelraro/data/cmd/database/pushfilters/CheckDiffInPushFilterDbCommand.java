/*
 * Compares the given push filter items with the stored ones as two sets of text keys and answers
 * true when the sets differ. SaveNewPushFilterItemsDbCommand reuses the keys built here; itemKey
 * leaves the title out, so a renamed item still matches its stored row.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.logic.pushfilters.PushFilterEntity;

/**
 * Tells whether the given push filter items (from the server and the folders) differ from the
 * stored ones by type, account, item id or title (states are the user's and not compared); the
 * response's obj is the Boolean.
 */
public class CheckDiffInPushFilterDbCommand extends DatabaseCommand<List<PushFilterEntity>, PushFilterEntity, Long> {

    public CheckDiffInPushFilterDbCommand(Context context, List<PushFilterEntity> filters) {
        super(context, PushFilterEntity.class, filters);
    }

    @Override
    public CommonResponse<PushFilterEntity, Long> load(Dao<PushFilterEntity, Long> dao) throws SQLException {
        // Sets ignore order and duplicates, so stored A,B and given B,A give false, while a title
        // change alone gives true.
        Set<String> stored = new HashSet<>();
        for (PushFilterEntity item : dao.queryForAll()) {
            stored.add(key(item));
        }
        Set<String> fresh = new HashSet<>();
        for (PushFilterEntity item : getParams()) {
            fresh.add(key(item));
        }
        // The Boolean is passed as an Object so that it lands in the response's obj and not in its
        // count.
        return new CommonResponse<>((Object) !stored.equals(fresh));
    }

    static String key(PushFilterEntity item) {
        return item.getFilterType() + "|" + item.getAccount() + "|" + item.getItemId() + "|" + item.getTitle();
    }

    static String itemKey(PushFilterEntity item) {
        return item.getFilterType() + "|" + item.getAccount() + "|" + item.getItemId();
    }
}
