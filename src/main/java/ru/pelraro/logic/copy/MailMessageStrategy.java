/*
 * Copies messages with the copy constructor and adds the reminder flag to equality and hashing.
 * Two messages that are equal by equals still differ when only one of them has a reminder.
 */
package ru.pelraro.logic.copy;

import java.util.Objects;

import ru.pelraro.data.entities.MailMessage;

public class MailMessageStrategy extends DefaultCopyStrategy<MailMessage> {

    @Override
    public MailMessage copy(MailMessage other) {
        return new MailMessage(other);
    }

    @Override
    public boolean isEqual(MailMessage o1, MailMessage o2) {
        return super.isEqual(o1, o2) && o1.hasReminder() == o2.hasReminder();
    }

    @Override
    public int hashOf(MailMessage obj) {
        return Objects.hash(super.hashOf(obj), obj.hasReminder());
    }
}
