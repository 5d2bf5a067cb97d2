/*
 * Contract for turning one entity into a collection of results.
 */
package ru.pelraro.logic.content;

import java.util.Collection;

public interface Mapper2<Result, Entity> {
    Collection<Result> map(Entity entity);
}
