/*
 * Stores one interstitial ad configuration as an ORMLite table row: its location, a timeout,
 * eagerly loaded statistics and an ordered collection of mediation providers. The current provider
 * lives only in memory, not in a column, and moveToNext walks the providers starting from it.
 * Equality, hashing and ordering depend only on the location. Two rows with the same location
 * therefore count as equal even when their ids or providers differ.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;

@DatabaseTable(tableName = Interstitial.TABLE_NAME)
public class Interstitial implements Comparable<Interstitial>, AdvertisingContent<Interstitial> {

    private static final long serialVersionUID = 5133661466178952065L;
    public static final String LOCATION_INDEX = "interstitial_location_index";
    public static final String TABLE_NAME = "interstitial";
    public static final String COL_NAME_LOCATION = "location";
    public static final String COL_NAME_STATISTIC = "statistics";
    public static final String COL_NAME_MEDIATIONS_LIST = "mediations_list";

    @DatabaseField(columnName = "id", generatedId = true)
    private long _id;

    @DatabaseField(columnName = "timeout")
    private long mTimeout;

    /**
     * Foreign reference to the location row. It is refreshed automatically on load and indexed for
     * lookups by location.
     */
    @DatabaseField(columnName = COL_NAME_LOCATION, indexName = LOCATION_INDEX, foreign = true, foreignAutoRefresh = true)
    private AdLocation mLocation;

    /**
     * Eager foreign collections are loaded together with the parent row. The ArrayList initial
     * values give a newly built object empty collections before any database read.
     */
    @ForeignCollectionField(columnName = COL_NAME_STATISTIC, eager = true)
    private Collection<AdsStatistic> mStatistics = new ArrayList<>();

    @ForeignCollectionField(columnName = COL_NAME_MEDIATIONS_LIST, eager = true)
    private Collection<AdsProvider> mProviders = new ArrayList<>();

    /**
     * In-memory cursor into mProviders. It has no database annotation, so it is null after loading
     * until set.
     */
    @Nullable
    private AdsProvider mCurrent;

    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public void setId(Long id) {
        _id = id;
    }

    @Override
    public Advertising.Type getType() {
        return Advertising.Type.INTERSTITIAL;
    }

    @Override
    public Collection<AdsStatistic> getStatistics() {
        return mStatistics;
    }

    public void setStatistics(Collection<AdsStatistic> statistics) {
        mStatistics = statistics;
    }

    @Override
    public AdLocation getLocation() {
        return mLocation;
    }

    public void setLocation(AdLocation location) {
        mLocation = location;
    }

    public Collection<AdsProvider> getProviders() {
        return mProviders;
    }

    public void setProviders(Collection<AdsProvider> providers) {
        mProviders = providers;
    }

    public long getTimeout() {
        return mTimeout;
    }

    public void setTimeout(long timeout) {
        mTimeout = timeout;
    }

    @Nullable
    public AdsProvider getCurrent() {
        return mCurrent;
    }

    public void setCurrent(@Nullable AdsProvider current) {
        mCurrent = current;
    }

    /**
     * Advances the current provider by copying the providers into a list and locating the current
     * one. Example with providers A, B, C: a null or unknown current moves to A and returns true;
     * A moves to B and returns true; C stays at C and returns false. An empty list returns false
     * and leaves current unchanged.
     */
    public boolean moveToNext() {
        List<AdsProvider> list = new ArrayList<>(mProviders);
        // indexOf matches through AdsProvider.equals and gives -1 for a null current.
        int position = list.indexOf(getCurrent());
        if (position >= 0) {
            if (position + 1 < list.size()) {
                setCurrent(list.get(position + 1));
                return true;
            } else {
                // At the end of the list the last provider is set again, so repeated calls keep
                // returning false.
                setCurrent(list.get(list.size() - 1));
                return false;
            }
        } else if (list.size() < 1) {
            return false;
        } else {
            setCurrent(list.get(0));
            return true;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Interstitial that = (Interstitial) o;
        return Objects.equals(mLocation, that.mLocation);
    }

    @Override
    public int hashCode() {
        return mLocation != null ? mLocation.hashCode() : 0;
    }

    @Override
    public int compareTo(@NonNull Interstitial another) {
        // Orders by location type. A missing location is treated like a missing type, and a
        // missing type sorts before any present type. Two missing types compare equal.
        AdLocation.Type type1 = mLocation != null? mLocation.getType() : null;
        AdLocation.Type type2 = another.mLocation != null? another.mLocation.getType() : null;
        if (type1 == null) {
            return type2 == null ? 0 : -1;
        }
        return type2 == null? 1 : type1.compareTo(type2);
    }

    @Override
    public void mapFrom(Interstitial source, Interstitial target) {
        // Copies only location and timeout. The target's id, statistics, providers and current
        // provider keep their values.
        target.mLocation = source.mLocation;
        target.mTimeout = source.mTimeout;
    }
}
