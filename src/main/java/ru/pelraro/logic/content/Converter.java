package ru.pelraro.logic.content;

/**
 * Converts source object with an additional information into a converted object
 *
 * @param <T> source type
 * @param <P> additional information type
 * @param <E> converted object type
 */
public interface Converter<T, P, E> {

    /**
     * The additional argument supplies context that the source alone lacks.
     */
    E apply(T source, P additional);
}
