/*
 * Contract for building a request builder from an array of string ids.
 */
package ru.pelraro.logic.content;

public interface StringRequestFactory {

    ContentBuilder<? extends ContentBuilder<?>> createRequest(String[] ids);

}
