/*
 * Adds nothing to StringRequestFactory and only names that same createRequest contract.
 */
package ru.pelraro.logic.content;

public interface SimpleRequestFactory extends StringRequestFactory {
}
