/*
 * Orders outbox letters in three steps: scheduled ones first, then by send date, then by id
 * compared as text.
 */
package ru.pelraro.data.cmd.database;

import java.util.Comparator;

import ru.pelraro.data.entities.MailMessage;

/**
 * Order of the outbox, the same as its merger's query: scheduled messages by send date, the
 * unscheduled ones (send date 0) last, then by _id descending.
 */
public class OutboxMessageComparator implements Comparator<MailMessage> {

    @Override
    public int compare(MailMessage left, MailMessage right) {
        // A send date of 0 or below counts as unscheduled.
        boolean leftUnscheduled = left.getSendDate() <= 0;
        boolean rightUnscheduled = right.getSendDate() <= 0;
        if (leftUnscheduled != rightUnscheduled) {
            return leftUnscheduled ? 1 : -1;
        }
        // Two unscheduled letters tie here and fall through to the id.
        int bySendDate = leftUnscheduled ? 0 : Long.compare(left.getSendDate(), right.getSendDate());
        if (bySendDate != 0) {
            return bySendDate;
        }
        String leftId = String.valueOf(left.getId());
        String rightId = String.valueOf(right.getId());
        // Ids are compared as strings, largest first. Example: "9" before "10", since "9" > "10"
        // as text.
        return rightId.compareTo(leftId);
    }
}
