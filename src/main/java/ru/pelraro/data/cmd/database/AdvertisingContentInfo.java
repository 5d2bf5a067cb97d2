/*
 * Describes one advertising request by its type and its ad location. Each concrete subclass
 * carries its own extra data and hands it to a visitor through acceptVisitor, which is the only
 * way that data reaches callers. Equality is by exact runtime class, type and location. The class
 * is Serializable, so every subclass must keep its fields serializable too.
 */
package ru.pelraro.data.cmd.database;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.MailItemTransactionCategory;

public abstract class AdvertisingContentInfo implements Serializable {
    private static final long serialVersionUID = 6247144948637651065L;

    private final Advertising.Type mType;
    private final AdLocation mLocation;

    /**
     * Package-private, so only subclasses in this package can build an instance and fix its type.
     */
    AdvertisingContentInfo(Advertising.Type type, AdLocation location) {
        mType = type;
        mLocation = location;
    }

    public Advertising.Type getType() {
        return mType;
    }

    public AdLocation getLocation() {
        return mLocation;
    }

    /**
     * Double dispatch: each subclass calls the one visitor method that matches its kind and
     * returns that method's result.
     */
    public abstract <V> V acceptVisitor(AdvertisingContentInfoVisitor<V> visitor);

    public interface AdvertisingContentInfoVisitor<T> {
        T visitLocation(AdLocation location);

        T visitBanners(AdLocation location, Collection<String> participants, Collection<MailItemTransactionCategory> categories,
                       String sender, Advertising.MailListSize mailListSize);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison keeps a base instance from ever equalling a subclass instance,
        // and keeps two different subclasses apart even when type and location match.
        if (o == null || getClass() != o.getClass()) return false;

        AdvertisingContentInfo that = (AdvertisingContentInfo) o;
        if (mType != that.mType) return false;
        return Objects.equals(mLocation, that.mLocation);
    }

    @Override
    public int hashCode() {
        // Combines type and location with the usual multiplier 31, so objects that are equal under
        // equals get the same hash.
        int result = mType.hashCode();
        result = 31 * result + mLocation.hashCode();
        return result;
    }
}
