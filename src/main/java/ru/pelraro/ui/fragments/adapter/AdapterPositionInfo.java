/*
 * Identifies an adapter entry by its type code, its position within its group and a comparable id.
 * equals and hashCode use all three fields, but ordering uses only the id, so compareTo can return
 * 0 for unequal objects. The position and the id can both be changed, which alters the hash of an
 * instance that is already stored in a hashed collection.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;

import ru.pelraro.data.entities.Identifier;

public class AdapterPositionInfo<T extends Comparable<T>> implements Comparable, Identifier<T> {
	private T itemId;
	private int relativePosition;
	private final int type;

	public AdapterPositionInfo(int relativePosition, int type, T itemId) {
		this.relativePosition = relativePosition;
		this.type = type;
		this.itemId = itemId;
	}

	public int getType() {
		return type;
	}

	public int getRelativePosition() {
		return relativePosition;
	}

	void setRelativePosition(int relativePosition) {
		this.relativePosition = relativePosition;
	}

	@Override
	public String toString() {
		String name;
		// The type code only picks a label for the log text; any other code prints as UNKNOWN.
		switch (type) {
			case 0:
				name = "MSG";
				break;
			case 1:
				name = "BANNER";
				break;
			case 2:
				name = "META_THREAD";
				break;
			default:
				name = "UNKNOWN";
		}
		return "AdapterConvertPositionInfo{ mItemId="+ itemId +", mRelativePosition="+ relativePosition +", mAdapterIndex="+name+"}";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AdapterPositionInfo)) {
			return false;
		}

		AdapterPositionInfo that = (AdapterPositionInfo) o;

		// itemId must be non-null for equals, hashCode and compareIds to work.
		return type == that.type
				&& relativePosition == that.relativePosition && itemId.equals(that.itemId);

	}

	@Override
	public int hashCode() {
		int result = relativePosition;
		result = 31 * result + type;
		result = 31 * result + itemId.hashCode();
		return result;
	}

	@Override
	public T getId() {
		return itemId;
	}

	@Override
	public void setId(T id) {
		itemId = id;
	}

    /**
     * Comparable is raw here, so comparing with any other type throws ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        return compareIds((AdapterPositionInfo) o);
    }

	public int compareIds(@NonNull AdapterPositionInfo<T> other) {
		return getId().compareTo(other.getId());
	}
}
