/*
 * Marker type that adds nothing to StringRequestFactory but a distinct name.
 */
package ru.pelraro.logic.content;

public interface BaseAccessMarker extends StringRequestFactory {
}
