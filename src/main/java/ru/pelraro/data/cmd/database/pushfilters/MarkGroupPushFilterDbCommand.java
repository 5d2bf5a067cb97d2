/*
 * Writes the on/off state of a group filter, found by its type, inside the action-recording flow
 * of MarkPushFilterDbCommand. The state it returns becomes the recorded action's previous state.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;

/**
 * Switches the group filter of one type (push_filter_group) on or off; the row of the type is
 * created when none is stored yet (a missing group counts as on).
 */
public class MarkGroupPushFilterDbCommand extends MarkPushFilterDbCommand<PushGroupFilterEntity> {

    public MarkGroupPushFilterDbCommand(Context context, Params params) {
        super(context, PushGroupFilterEntity.class, params);
    }

    @Override
    protected Boolean updateState(Dao<PushGroupFilterEntity, Long> dao, PushFilter filter, boolean enabled) throws SQLException {
        // The group row is looked up by type, not by the filter's id, and the first row of that
        // type is used.
        PushGroupFilterEntity group = dao.queryBuilder().where()
                .eq(PushGroupFilterEntity.COL_NAME_ITEM_TYPE, filter.getFilterType()).queryForFirst();
        // A missing row counts as on, so true is returned as the previous state and a rollback
        // switches the group back on. This method never returns null, so a group change is always
        // recorded.
        if (group == null) {
            dao.create(new PushGroupFilterEntity(filter.getFilterType(), enabled));
            return true;
        }
        boolean previous = group.getState();
        // A new entity carrying the stored row id overwrites that row instead of adding a second
        // one.
        dao.update(new PushGroupFilterEntity(group.getGeneratedId(), group.getFilterType(), enabled));
        return previous;
    }

    @Override
    protected PushFilterActionEntity.Type getActionType() {
        return PushFilterActionEntity.Type.GROUP_CLICK;
    }
}
