package ru.pelraro.data.cache;

/**
 * Object that has a weight
 */
public interface Weighted {

    /**
     * Weight of the object; its use is left to the caller.
     */
    int getWeight();

}
