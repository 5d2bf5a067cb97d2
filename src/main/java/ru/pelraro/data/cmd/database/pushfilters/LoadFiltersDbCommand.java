/*
 * Reads three tables (the items, the group switches and the actions) and joins them into one
 * FilterAccessor. Every type gets a default entry first, and the stored rows then fill or replace
 * those defaults, so the accessor never sees a missing type.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;

/**
 * Loads the stored push filters into a FilterAccessor (the response's obj): the items of each
 * type, the group switch of each type (on when no row is stored) and the id of the last recorded
 * filter action (-1 when there is none).
 */
public class LoadFiltersDbCommand extends DatabaseCommand<Void, PushFilterEntity, Long> {

    public LoadFiltersDbCommand(Context context) {
        super(context, PushFilterEntity.class, null);
    }

    @Override
    public CommonResponse<PushFilterEntity, Long> load(Dao<PushFilterEntity, Long> dao) throws SQLException {
        Map<PushFilter.Type, List<PushFilterItem>> filters = new HashMap<>();
        Map<PushFilter.Type, PushFilter> groups = new HashMap<>();
        // Each type starts with an empty list and a group that is on. Because of this, filters.get
        // below never returns null, and a type without a group row counts as on.
        for (PushFilter.Type type : PushFilter.Type.values()) {
            filters.put(type, new ArrayList<PushFilterItem>());
            groups.put(type, new PushGroupFilterEntity(type, true));
        }
        // Ascending row id keeps each type's items in the order they were stored.
        for (PushFilterEntity item : dao.queryBuilder().orderBy(PushFilterEntity._ID, true).query()) {
            // Rows without a type are left out, as there is no list to put them in.
            if (item.getFilterType() != null) {
                filters.get(item.getFilterType()).add(item);
            }
        }
        Dao<PushGroupFilterEntity, Long> groupDao = getTypedDao(PushGroupFilterEntity.class);
        // A stored group row replaces the default for its type; rows without a type are skipped.
        for (PushGroupFilterEntity group : groupDao.queryForAll()) {
            if (group.getFilterType() != null) {
                groups.put(group.getFilterType(), group);
            }
        }
        Dao<PushFilterActionEntity, Long> actionDao = getTypedDao(PushFilterActionEntity.class);
        // Only the newest action, the one with the highest id, is read; with no actions pending
        // the id is -1.
        PushFilterActionEntity last = actionDao.queryBuilder().orderBy(PushFilterActionEntity._ID, false).queryForFirst();
        Long lastActionId = last == null ? -1L : last.getGeneratedId();
        return new CommonResponse<>(new FilterAccessor(filters, groups, lastActionId));
    }
}
