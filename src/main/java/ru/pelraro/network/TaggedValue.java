/*
 * Immutable pair of a value and a string tag. Two instances are equal only when they are the same
 * class and both parts are equal, with null parts counting as equal to each other.
 */
package ru.pelraro.network;

public class TaggedValue<T> {
	private final T value;
	private final String tag;

	public TaggedValue(T value, String tag) {
		this.value = value;
		this.tag = tag;
	}

	public T getValue() {
		return value;
	}

	public String getTag() {
		return tag;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TaggedValue<?> that = (TaggedValue<?>) o;

		if (value != null ? !value.equals(that.value) : that.value != null) return false;
		return !(tag != null ? !tag.equals(that.tag) : that.tag != null);

	}

	@Override
	public int hashCode() {
		// Null parts hash as 0, consistent with equals treating two nulls as equal.
		int result = value != null ? value.hashCode() : 0;
		result = 31 * result + (tag != null ? tag.hashCode() : 0);
		return result;
	}
}
