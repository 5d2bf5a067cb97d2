/*
 * load calls loadContent, which starts a where clause ordered by id ascending and lets the
 * criteria add conditions through a DaoFactory bound to this command's getTypedDao. It runs the
 * query, calls the prepareContent hook on each row, and then lets the filter choose. The first
 * element of the filtered collection, or null, becomes a response with count 1 or 0. A
 * SQLException or IllegalStateException becomes an error response instead of being thrown.
 * AdsParams gives value equality over the criteria and filter pair.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Base for commands that load one piece of advertising content. The AdsContentCriteria adds the query
 * conditions and the CollectionFilter picks the result.
 */
@LogConfig(logLevel = Level.D, logTag = "SelectAdsContentCommand")
public abstract class SelectAdsContentCommand<RESULT extends AdvertisingContent<RESULT>>
        extends DatabaseCommand<SelectAdsContentCommand.AdsParams<RESULT>, RESULT, Integer> {

    private final static Log LOG = Log.getLog(SelectAdsContentCommand.class);

    /**
     * Holds the criteria and filter that a command is built with; either may be null as far as
     * equals and hashCode are concerned.
     */
    public static class AdsParams<R> {

        private final AdsContentCriteria criteria;
        private final CollectionFilter<R> filter;

        public AdsParams(AdsContentCriteria criteria, CollectionFilter<R> filter) {
            this.criteria = criteria;
            this.filter = filter;
        }

        AdsContentCriteria getCriteria() {
            return criteria;
        }

        CollectionFilter<R> getFilter() {
            return filter;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            AdsParams adsParams = (AdsParams) o;

            // Null-safe field comparison: two nulls count as equal, and a null against a non-null
            // does not, so AdsParams(null, f) equals AdsParams(null, f).
            return !(criteria != null ? !criteria.equals(adsParams.criteria) : adsParams.criteria != null)
                    && !(filter != null ? !filter.equals(adsParams.filter) : adsParams.filter != null);
        }

        @Override
        public int hashCode() {
            // Combines both field hashes with the usual 31 multiplier; a null field contributes 0,
            // which keeps the hash consistent with equals.
            int result = criteria != null ? criteria.hashCode() : 0;
            result = 31 * result + (filter != null ? filter.hashCode() : 0);
            return result;
        }
    }

    /**
     * Without an explicit filter, a ClassKeyedFilter built from the result class is used.
     */
    SelectAdsContentCommand(Context context, Class<RESULT> cls, AdsContentCriteria criteria) {
        this(context, cls, criteria, new ClassKeyedFilter<RESULT>(cls));
    }

    SelectAdsContentCommand(Context context, Class<RESULT> cls, AdsContentCriteria criteria, CollectionFilter<RESULT> filter) {
        super(context, cls, new AdsParams<RESULT>(criteria, filter));
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<RESULT, Integer> load(Dao<RESULT, Integer> dao) {
        try {
            RESULT content = loadContent(dao);
            LOG.d("BannersContent : " + content);
            // A null from loadContent, meaning no row survived the filter, is reported as an empty
            // response with count 0.
            if (null == content) {
                return new AsyncDbHandler.CommonResponse<RESULT, Integer>(0);
            } else {
                return new AsyncDbHandler.CommonResponse<RESULT, Integer>(content, 1);
            }
        } catch (SQLException | IllegalStateException e) {
            return new AsyncDbHandler.CommonResponse<RESULT, Integer>(e);
        }

    }

    protected RESULT loadContent(Dao<RESULT, Integer> dao) throws SQLException {
        // lets the dao provider reach the daos of this command
        AdsContentCriteria.DaoFactory factory = new AdsContentCriteria.DaoFactory() {
            @Override
            public <T, ID> Dao<T, ID> getDao(Class<T> cls) {
                return SelectAdsContentCommand.this.getTypedDao(cls);
            }
        };

        // Rows are ordered by id ascending before the criteria add their conditions, so the filter
        // receives them in id order.
        Where<RESULT, Integer> where = dao.queryBuilder().orderBy("id", true).where();
        getParams().getCriteria().apply(factory, where);
        List<RESULT> list = where.query();
        // prepareContent runs on every fetched row before filtering, so its side effects also
        // reach rows that the filter later drops.
        for (RESULT element : list) {
            prepareContent(element);
        }

        Collection<RESULT> filtered = getParams().getFilter().filter(list);
        // Only the first element that the filtered collection's iterator yields is returned; any
        // others are discarded.
        return filtered.isEmpty() ? null : filtered.iterator().next();
    }

    /**
     * Empty hook for subclasses in this package; a SQLException thrown here reaches load and
     * becomes an error response.
     */
    void prepareContent(RESULT content) throws SQLException {

    }
}
