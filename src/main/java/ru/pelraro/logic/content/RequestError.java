/*
 * An error from a request, with a type, a numeric code and a message.
 */
package ru.pelraro.logic.content;

public interface RequestError {

	Type getType();
	int getCode();
	String getMessage();

	public static enum Type {
		BASE,
		ATTEMPTS_EXCEEDED
	}
}
