package ru.pelraro.logic.content;

/**
 * Repository of entities of type <T> identified with <ID> id.
 *
 * @param <T> generic type of entity.
 * @param <ID> unique identifier of entity.
 */
public interface Repository<T, ID> {
    /**
     * Simple loader loads just single entity and returns it.
     */
    interface Loader<R, T extends Loader<R, ?>> extends AccessChecks<T> {

        /**
         * May throw AccessibilityException when the access checks fail.
         */
        R load() throws AccessibilityException;
    }

    /**
     * Raw-typed loader with no type parameters for the result.
     */
    interface SimpleLoader extends Loader {
    }

}
