/*
 * Extends OrmLite's BaseDaoImpl so that writes which bypass object instances still keep a
 * CacheManager cache in line with the table. After an update or delete statement that changes
 * rows, it walks every cached object of the class and either refreshes it from its row or drops it
 * when the row is gone. After an object update, it re-puts the cached instance so the cache's
 * indexes and listeners see the change. Nothing extra happens when no rows change or the cache is
 * not a CacheManager.
 */
package ru.pelraro.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cache.CacheEntry;
import ru.pelraro.data.cache.CacheManager;

/**
 * The DAO of every entity of the mail database: a plain OrmLite DAO whose cached objects can be
 * read again from their rows.
 */
public class UpdatableDao<T, ID> extends BaseDaoImpl<T, ID> implements UpdatableObjectsDao {

    public UpdatableDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * An update statement changes rows without the objects the cache holds for them, which queries
     * hand out in place of the rows: those objects take their values from the database again, and
     * the cache (its indexes and listeners) takes them as updated.
     */
    @Override
    public int update(PreparedUpdate<T> preparedUpdate) throws SQLException {
        int updated = super.update(preparedUpdate);
        if (updated > 0 && getObjectCache() instanceof CacheManager) {
            CacheManager cache = (CacheManager) getObjectCache();
            // Every cached object of the class is refreshed, one query each, because the statement
            // does not report which rows it hit. The walk runs over a copy while putEntry writes
            // to the cache.
            for (T cached : new ArrayList<>(cache.<T, ID>getAll(getDataClass()))) {
                // refresh returns 0 when the object's row no longer exists, and such objects are
                // not re-put.
                if (refresh(cached) > 0) {
                    cache.putEntry(getDataClass(), new CacheEntry<>(getTableInfo().getIdField().extractJavaFieldValue(cached), cached));
                }
            }
        }
        return updated;
    }

    /**
     * An object's update: the cache (its indexes and listeners) takes the object it holds for the
     * row as updated, as OrmLite only copies the values into it.
     */
    @Override
    public int update(T data) throws SQLException {
        int updated = super.update(data);
        if (updated > 0 && getObjectCache() instanceof CacheManager) {
            ID id = extractId(data);
            // The instance held in the cache may be a different object from data, and that cached
            // instance is the one re-put.
            T cached = getObjectCache().get(getDataClass(), id);
            if (cached != null) {
                ((CacheManager) getObjectCache()).putEntry(getDataClass(), new CacheEntry<>(id, cached));
            }
        }
        return updated;
    }

    /**
     * A delete statement removes rows without the objects the cache holds for them: the cached objects
     * whose rows are gone leave the cache (its indexes and listeners), as they do when deleted as objects.
     */
    @Override
    public int delete(PreparedDelete<T> preparedDelete) throws SQLException {
        int deleted = super.delete(preparedDelete);
        if (deleted > 0 && getObjectCache() instanceof CacheManager) {
            CacheManager cache = (CacheManager) getObjectCache();
            for (T cached : new ArrayList<>(cache.<T, ID>getAll(getDataClass()))) {
                ID id = extractId(cached);
                // This is one existence query per cached object: with 50 objects cached and 1 row
                // deleted, 50 queries run and one object leaves the cache.
                if (!idExists(id)) {
                    cache.remove(getDataClass(), id);
                }
            }
        }
        return deleted;
    }

    /**
     * Objects of the cache with these ids take their values from the database again, and the cache
     * (its indexes and listeners) takes them as updated; ids that are not cached are left alone.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void refresh(List<String> ids) throws SQLException {
        ObjectCache cache = getObjectCache();
        if (cache == null) {
            return;
        }
        for (String id : ids) {
            // The text id is parsed by the id field's converter, so "42" becomes 42 for an integer
            // id before the cache lookup.
            ID javaId = (ID) getTableInfo().getIdField().convertStringToJavaField(id, 0);
            T cached = cache.get(getDataClass(), javaId);
            // Only a CacheManager is told about the refresh; with any other cache the object is
            // still refreshed in place.
            if (cached != null && refresh(cached) > 0 && cache instanceof CacheManager) {
                ((CacheManager) cache).putEntry(getDataClass(), new CacheEntry<>(javaId, cached));
            }
        }
    }
}
