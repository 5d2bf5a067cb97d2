/*
 * Copies mail items by visiting them with an EntityWrapVisitor. Two items are equal only when they
 * are equal by equals and the RemindStateResolver visitor gives the same result for both. Hashing
 * combines the same two parts, and the text form is the item's id.
 */
package ru.pelraro.logic.copy;

import java.util.Objects;

import ru.pelraro.logic.content.EntityWrapVisitor;
import ru.pelraro.logic.content.RemindStateResolver;
import ru.pelraro.logic.content.VisitableEntity;

public class MailItemStrategy extends DefaultCopyStrategy {

    private final EntityWrapVisitor copyVisitor = new EntityWrapVisitor();
    private final RemindStateResolver keyVisitor = new RemindStateResolver();

    @Override
    public Object copy(Object other) {
        return copyItem((VisitableEntity) other);
    }

    @Override
    public boolean isEqual(Object o1, Object o2) {
        return sameItem((VisitableEntity) o1, (VisitableEntity) o2);
    }

    @Override
    public int hashOf(Object obj) {
        return hashItem((VisitableEntity) obj);
    }

    @Override
    public String stringOf(Object obj) {
        return idString((VisitableEntity) obj);
    }

    public VisitableEntity<?> copyItem(VisitableEntity<?> other) {
        return other.acceptVisitor(copyVisitor);
    }

    public boolean sameItem(VisitableEntity<?> o1, VisitableEntity<?> o2) {
        return super.isEqual(o1, o2) && o1.acceptVisitor(keyVisitor) == o2.acceptVisitor(keyVisitor);
    }

    public String idString(VisitableEntity<?> item) {
        return item.getId().toString();
    }
    public int hashItem(VisitableEntity<?> obj) {
        // Hashes the same two parts that sameItem compares.
        return Objects.hash(super.hashOf(obj), obj.acceptVisitor(keyVisitor));
    }
}
