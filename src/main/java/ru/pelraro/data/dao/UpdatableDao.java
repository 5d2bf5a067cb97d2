package ru.pelraro.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * The DAO of every entity of the mail database: a plain OrmLite DAO whose cached objects can be
 * read again from their rows.
 */
public class UpdatableDao<T, ID> extends BaseDaoImpl<T, ID> implements UpdatableObjectsDao {

    public UpdatableDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Objects of the cache with these ids take their values from the database again; ids that are
     * not cached are left alone.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void refresh(List<String> ids) throws SQLException {
        ObjectCache cache = getObjectCache();
        if (cache == null) {
            return;
        }
        for (String id : ids) {
            ID javaId = (ID) getTableInfo().getIdField().convertStringToJavaField(id, 0);
            T cached = cache.get(getDataClass(), javaId);
            if (cached != null) {
                refresh(cached);
            }
        }
    }
}
