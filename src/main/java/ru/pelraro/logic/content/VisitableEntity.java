/*
 * Entity with a comparable id and an Integer raw id, dispatched to visitors.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.Identifier;
import ru.pelraro.data.entities.RawId;

public interface VisitableEntity<ID extends Comparable<ID>> extends Identifier<ID>, RawId<Integer> {

    <T> T acceptVisitor(EntityVisitor<T> visitor);
}
