/*
 * Copies thread representations with the copy constructor and adds the reminder flag to equality.
 * Representations that are equal by equals but differ in that flag are treated as different.
 */
package ru.pelraro.logic.copy;

import java.util.Objects;

import ru.pelraro.data.entities.MailThreadRepresentation;

public class MailThreadRepresentationStrategy extends DefaultCopyStrategy<MailThreadRepresentation> {

    @Override
    public MailThreadRepresentation copy(MailThreadRepresentation other) {
        return new MailThreadRepresentation(other);
    }

    @Override
    public boolean isEqual(MailThreadRepresentation o1, MailThreadRepresentation o2) {
        return super.isEqual(o1, o2) && o1.hasReminder() == o2.hasReminder();
    }

    @Override
    public int hashOf(MailThreadRepresentation obj) {
        // The flag is part of the hash as well, so isEqual and hashOf agree.
        return Objects.hash(super.hashOf(obj), obj.hasReminder());
    }
}
