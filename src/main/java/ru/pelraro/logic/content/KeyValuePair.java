/*
 * Immutable pair of two strings with a readable toString. Equality is identity, since equals and
 * hashCode are not overridden.
 */
package ru.pelraro.logic.content;

/**
 * A simple object that holds pair: key -> value
 */
public final class KeyValuePair {

	private final String mKey;
	private final String mValue;

	public KeyValuePair(String key, String value) {
		this.mKey = key;
		this.mValue = value;
	}

	@Override
	public String toString() {
		return "KeyValuePair{" +
				"mKey='" + mKey + '\'' +
				", mValue='" + mValue + '\'' +
				'}';
	}

	public String getKey() {
		return mKey;
	}

	public String getValue() {
		return mValue;
	}
}
