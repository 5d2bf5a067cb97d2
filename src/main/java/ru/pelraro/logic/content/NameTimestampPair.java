/*
 * Immutable name with a long timestamp; equality and hash cover both fields, so AccountSettings
 * compares credential lists by value.
 */
package ru.pelraro.logic.content;

public class NameTimestampPair {

	private final String name;
	private final long timestamp;

	public NameTimestampPair(String name, long timestamp) {
		this.name = name;
		this.timestamp = timestamp;
	}

	public String getName() {
		return name;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		NameTimestampPair that = (NameTimestampPair) o;

		if (timestamp != that.timestamp) return false;
		return !(name != null ? !name.equals(that.name) : that.name != null);

	}

	@Override
	public int hashCode() {
		int result = name != null ? name.hashCode() : 0;
		// The 64-bit timestamp is folded into 32 bits by XOR of its upper and lower halves, as
		// Long.hashCode does.
		result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}
}
