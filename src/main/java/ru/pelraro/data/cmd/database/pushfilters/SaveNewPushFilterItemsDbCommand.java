/*
 * Merges the given items into the items table by the key from
 * CheckDiffInPushFilterDbCommand.itemKey, which is type, account and item id. The count adds up
 * every row updated, created or deleted.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.logic.pushfilters.PushFilterEntity;

/**
 * Stores the given push filter items as the new set: an item already stored (same type, account
 * and item id) keeps its row and state and takes the new title, a new item is added, and a stored
 * item no longer in the set is deleted.
 */
public class SaveNewPushFilterItemsDbCommand extends DatabaseCommand<List<PushFilterEntity>, PushFilterEntity, Long> {

    public SaveNewPushFilterItemsDbCommand(Context context, List<PushFilterEntity> filters) {
        super(context, PushFilterEntity.class, filters);
    }

    @Override
    public CommonResponse<PushFilterEntity, Long> load(Dao<PushFilterEntity, Long> dao) throws SQLException {
        Map<String, PushFilterEntity> stored = new HashMap<>();
        for (PushFilterEntity item : dao.queryForAll()) {
            stored.put(CheckDiffInPushFilterDbCommand.itemKey(item), item);
        }
        int changed = 0;
        for (PushFilterEntity item : getParams()) {
            // remove both finds the old row and marks it as kept, so whatever is left in the map
            // afterwards gets deleted.
            PushFilterEntity old = stored.remove(CheckDiffInPushFilterDbCommand.itemKey(item));
            // The stored state wins over the given one, so the user's switch survives a refresh
            // from the server.
            PushFilterEntity row = new PushFilterEntity(item.getItemId(), item.getFilterType(), item.getAccount(),
                    old != null ? old.getState() : item.getState(), item.getTitle());
            if (old != null) {
                row.setGeneratedId(old.getGeneratedId());
                changed += dao.update(row);
            } else {
                changed += dao.create(row);
            }
        }
        for (PushFilterEntity gone : stored.values()) {
            changed += dao.delete(gone);
        }
        // Example: with A and B stored and A (new title) and C given, A is updated, C is created
        // and B is deleted, so the count is 3.
        return new CommonResponse<>(changed);
    }
}
