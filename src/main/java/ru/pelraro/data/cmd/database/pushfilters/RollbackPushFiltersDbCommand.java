/*
 * Reads all pending filter actions and restores each one's previous state, on the group or item
 * table chosen by the action type. It then deletes the same actions; the count is how many actions
 * were undone.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;

/**
 * Undoes the push filter changes the server did not take: walks the recorded actions from the
 * newest to the oldest, puts each filter back to its state before the action, then deletes the
 * actions.
 */
public class RollbackPushFiltersDbCommand extends DatabaseCommand<Void, PushFilterActionEntity, Long> {

    public RollbackPushFiltersDbCommand(Context context) {
        super(context, PushFilterActionEntity.class, null);
    }

    @Override
    public CommonResponse<PushFilterActionEntity, Long> load(Dao<PushFilterActionEntity, Long> dao) throws SQLException {
        // Newest first matters when one filter was switched several times. Say an item is on,
        // action 1 keeps on (the item is now off), then action 2 keeps off (the item is now on).
        // Restoring 2 and then 1 ends on, the state before any pending change.
        List<PushFilterActionEntity> actions = dao.queryBuilder().orderBy(PushFilterActionEntity._ID, false).query();
        Dao<PushFilterEntity, Long> itemDao = getTypedDao(PushFilterEntity.class);
        Dao<PushGroupFilterEntity, Long> groupDao = getTypedDao(PushGroupFilterEntity.class);
        for (PushFilterActionEntity action : actions) {
            if (action.getType() == PushFilterActionEntity.Type.GROUP_CLICK) {
                // A group action looks its row up by the action's item id; a row that is gone is
                // skipped.
                PushGroupFilterEntity group = groupDao.queryForId(action.getItemId());
                if (group != null) {
                    groupDao.update(new PushGroupFilterEntity(group.getGeneratedId(), group.getFilterType(), action.getPreviousState()));
                }
            } else {
                // Any action type other than GROUP_CLICK is treated as an item change; an item row
                // that is gone is skipped.
                PushFilterEntity item = itemDao.queryForId(action.getItemId());
                if (item != null) {
                    item.setState(action.getPreviousState());
                    itemDao.update(item);
                }
            }
        }
        // Only the actions read above are deleted, including those whose filter row no longer
        // exists.
        dao.delete(actions);
        return new CommonResponse<>(actions.size());
    }
}
