/*
 * Holds the push-filter state for every filter Type: a list of per-item filters and one group
 * switch per type, plus the id of the last recorded action. It is built empty by the default
 * constructor, from ready maps by the three-argument one, or from a Parcel, and it writes and
 * reads itself as a Parcelable in one fixed field order. Callers read it through get,
 * getGroupFilter and isEnabled, and can select items with PushFilterByParams or map them to ids
 * with the two static Transformers.
 */
package ru.pelraro.logic.pushfilters;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;

import ru.pelraro.logic.pushfilters.PushFilter.Type;

public class FilterAccessor implements Parcelable {

    /**
     * Maps each item to its item id, for use with commons-collections transforms over the lists
     * from get.
     */
    public static final Transformer<PushFilterItem, Long> CONVERTER_FILTERS_TO_ITEM_ID = new Transformer<PushFilterItem, Long>() {
        @Override
        public Long transform(PushFilterItem filter) {
            return filter.getItemId();
        }
    };

    /**
     * Maps a filter, item or group, to the id it gives through getId.
     */
    public static final Transformer<PushFilter, Long> CONVERTER_FILTERS_TO_ID = new Transformer<PushFilter, Long>() {
        @Override
        public Long transform(PushFilter filter) {
            return filter.getId();
        }
    };

    /**
     * Keyed by Type; the default constructor fills every Type with an immutable empty list, while
     * the Parcel constructor fills it with mutable ArrayLists.
     */
    private final Map<Type, List<PushFilterItem>> mFilters;

    /**
     * One group switch per Type; isEnabled reads only these, not the item lists.
     */
    private final Map<Type, PushFilter> mFilterGroups;

    private final Long mLastActionId;

    /**
     * Matches items by state, and also by account when one is given. For example, ("a", true)
     * matches an item of account "a" whose state is true, while (true) matches every item whose
     * state is true, whatever its account.
     */
    public static class PushFilterByParams implements Predicate<PushFilterItem> {

        private final String mAccountName;
        private final boolean mState;

        public PushFilterByParams(boolean state) {
            this(null, state);
        }

        public PushFilterByParams(String accountName, boolean state) {
            mAccountName = accountName;
            mState = state;
        }

        @Override
        public boolean evaluate(PushFilterItem pushFilter) {
            if (mAccountName != null) {
                return pushFilter.getAccount().equals(mAccountName) && pushFilter.getState() == mState;
            } else {
                return pushFilter.getState() == mState;
            }
        }
    }

    /**
     * Every Type gets an entry, so get and getGroupFilter do not return null for any Type value.
     * Every group starts off, so isEnabled is false, and -1 marks that no action id is known.
     */
    public FilterAccessor() {
        mFilterGroups = new HashMap<>();
        mFilters = new HashMap<>();
        for (Type type : Type.values()) {
            mFilters.put(type, Collections.<PushFilterItem>emptyList());
            mFilterGroups.put(type, new PushGroupFilterEntity(type, false));
        }
        mLastActionId = -1L;
    }

    /**
     * Keeps the given maps themselves rather than copies, so later changes made through the
     * caller's maps show here.
     */
    public FilterAccessor(Map<Type, List<PushFilterItem>> filters, Map<Type, PushFilter> groups, Long lastActionId) {
        mFilters = filters;
        mFilterGroups = groups;
        mLastActionId = lastActionId;
    }

    /**
     * True as soon as one group switch is on; if no group is on, or the map is empty, it is false.
     */
    public boolean isEnabled() {
        for (PushFilter pushFilter : mFilterGroups.values()) {
            if (pushFilter.getState()) {
                return true;
            }
        }
        return false;
    }

    public List<PushFilterItem> get(Type type) {
        return mFilters.get(type);
    }

    public PushFilter getGroupFilter(Type type) {
        return mFilterGroups.get(type);
    }

    public Long getLastActionId() {
        return mLastActionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FilterAccessor that = (FilterAccessor) o;

        if (!mFilters.equals(that.mFilters)) return false;
        if (!mFilterGroups.equals(that.mFilterGroups)) return false;
        return mLastActionId.equals(that.mLastActionId);

    }

    @Override
    public int hashCode() {
        int result = mFilters.hashCode();
        result = 31 * result + mFilterGroups.hashCode();
        result = 31 * result + mLastActionId.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: map size, then for each entry the Type ordinal (-1 for a null key) and its list;
        // the same for groups; then the action id. The Parcel constructor reads in exactly this
        // order, so both methods must change together.
        dest.writeInt(mFilters.size());
        for (Map.Entry<Type, List<PushFilterItem>> entry : mFilters.entrySet()) {
            dest.writeInt(entry.getKey() == null ? -1 : entry.getKey().ordinal());
            dest.writeTypedList(entry.getValue());
        }
        dest.writeInt(mFilterGroups.size());
        for (Map.Entry<Type, PushFilter> entry : mFilterGroups.entrySet()) {
            dest.writeInt(entry.getKey() == null ? -1 : entry.getKey().ordinal());
            dest.writeParcelable(entry.getValue(), flags);
        }
        dest.writeValue(mLastActionId);
    }

    protected FilterAccessor(Parcel in) {
        int size = in.readInt();
        mFilters = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            int index = in.readInt();
            // Items are always read back as PushFilterEntity through its CREATOR, whatever item
            // class was written, and are copied into an ArrayList.
            mFilters.put(index == -1 ? null : Type.values()[index], new ArrayList<PushFilterItem>(in.createTypedArrayList(PushFilterEntity.CREATOR)));
        }
        size = in.readInt();
        mFilterGroups = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            int index = in.readInt();
            mFilterGroups.put(index == -1 ? null : Type.values()[index], (PushFilter) in.readParcelable(PushFilter.class.getClassLoader()));
        }
        // writeValue and readValue carry the Long with a type tag, so a null id also comes back as
        // null.
        mLastActionId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<FilterAccessor> CREATOR = new Parcelable.Creator<FilterAccessor>() {
        public FilterAccessor createFromParcel(Parcel source) {
            return new FilterAccessor(source);
        }

        public FilterAccessor[] newArray(int size) {
            return new FilterAccessor[size];
        }
    };
}
