/*
 * Collects sender summaries from the first items of a mail iterator for a thread preview. Each
 * item's display name is the parsed sender name, or the part after '@' in its address when the
 * name is empty. Distinct names keep their first-seen order, while lastSenders gets one entry per
 * named item, repeats included. Repeated calls add to the same lists.
 */
package ru.pelraro.data.cmd.database;

import android.text.TextUtils;

import com.j256.ormlite.dao.CloseableIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailItem;

class ThreadSenderCollector {
    private static final int THREAD_SENDERS = 10;
    private final List<String> names = new ArrayList<>();
    private final List<MetaThread.LastSender> lastSenders = new ArrayList<>();

    <T extends MailItem<?>> void collectSenders(CloseableIterator<T> mailIterator) {
        // At most THREAD_SENDERS items are read per call, and the loop stops early when the
        // iterator runs out. Closing the iterator is left to the caller.
        for (int i = 0; mailIterator.hasNext() && i < THREAD_SENDERS; i++) {
            T mailItem = mailIterator.next();
            String name = mailItem.getParsedFrom().getName();
            if (TextUtils.isEmpty(name)) {
                name = extractDomain(mailItem.getParsedFrom().getEmail());
            }

            if (!TextUtils.isEmpty(name) && !names.contains(name)) {
                names.add(name);
            }

            if (!TextUtils.isEmpty(name)) {
                MetaThread.LastSender sender = new MetaThread.LastSender();
                sender.setName(name);
                sender.setSubject(mailItem.getSubject());
                sender.setUnread(mailItem.isUnread());

                lastSenders.add(sender);
            }
        }
    }

    private String extractDomain(String email) {
        String domain = "";
        if (!TextUtils.isEmpty(email)) {
            int at = email.indexOf("@");
            if (at >= 0) {
                domain = email.substring(at + 1);
            }
        }
        return domain;
    }

    List<String> getNames() {
        // Returns a read-only view of the live list, not a copy, so later collectSenders calls
        // show through it.
        return Collections.unmodifiableList(names);
    }

    List<MetaThread.LastSender> getLastSenders() {
        return Collections.unmodifiableList(lastSenders);
    }
}
