/*
 * Writes the on/off state of one stored push filter item for MarkPushFilterDbCommand. It reads the
 * row first so that it can return the earlier state.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;

/**
 * Switches one push filter item (push_filter_item, by row id) on or off.
 */
public class MarkPushFilterItemDbCommand extends MarkPushFilterDbCommand<PushFilterEntity> {

    public MarkPushFilterItemDbCommand(Context context, Params params) {
        super(context, PushFilterEntity.class, params);
    }

    @Override
    protected Boolean updateState(Dao<PushFilterEntity, Long> dao, PushFilter filter, boolean enabled) throws SQLException {
        // The filter's id is used as the item's row id.
        PushFilterEntity item = dao.queryForId(filter.getId());
        if (item == null) {
            // Returning null tells the caller the row is gone, so no action is recorded.
            return null;
        }
        boolean previous = item.getState();
        item.setState(enabled);
        dao.update(item);
        return previous;
    }

    @Override
    protected PushFilterActionEntity.Type getActionType() {
        return PushFilterActionEntity.Type.ITEM_CLICK;
    }
}
