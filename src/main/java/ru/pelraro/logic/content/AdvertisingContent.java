/*
 * Describes a stored ad item: it has a Long identifier, BaseColumns column names, a location,
 * statistics and a type, and maps to its own type T.
 */
package ru.pelraro.logic.content;

import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.Collection;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.Identifier;

public interface AdvertisingContent<T extends AdvertisingContent<?>> extends BaseColumns, Serializable, Identifier<Long>, Mapper<T> {

    AdLocation getLocation();

    Collection<AdsStatistic> getStatistics();

    Advertising.Type getType();

}
