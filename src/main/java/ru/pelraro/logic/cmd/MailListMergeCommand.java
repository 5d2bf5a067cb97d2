/*
 * Builds one mail list by merging messages, thread representations and meta threads into a single
 * sequence ordered by a string key. Each input list is wrapped in a Source that exposes its
 * current item's key. mergeItems keeps taking the item from the source with the greatest key, so
 * if every list is already in descending key order, the output is too. In folders with threading
 * enabled, messages covered by a thread are filtered out and thread representations join the
 * merge; otherwise only messages and meta threads take part.
 */
package ru.pelraro.logic.cmd;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;

public class MailListMergeCommand extends Command<MailListMergeCommand.MailListParams, List<VisitableEntity<?>>> {

    public MailListMergeCommand(MailListParams params) {
        super(params);
    }

    @Override
    @Nullable
    protected List<VisitableEntity<?>> onExecute(CommandContext context) {
        return mergeItems(context);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Nullable
    protected List<VisitableEntity<?>> mergeItems(CommandContext context) {
        List<VisitableEntity<?>> items = new LinkedList<VisitableEntity<?>>();
        // Source order matters on ties: the comparison below is strict, so with equal keys the
        // earlier source in this list wins.
        final List<Source> keyedSources = MailBoxFolder.isThreadEnabled(getParams().folderId) ?
                Arrays.asList(
                        new MessageSource(getUnthreadedMessages()),
                        new ThreadRepresentationSource(getParams().getThreads()),
                        new MetaThreadSource(getParams().getMetaThreads())
                ) : Arrays.asList(
                new MessageSource((getParams().getMessages())),
                new MetaThreadSource(getParams().getMetaThreads())
        );
        // A limit of zero means no limit, and the loop then ends only when every source is
        // exhausted.
        while (items.size() < getParams().getLimit() || getParams().getLimit() == 0) {
            Source selectedSource = null;
            // Only a source with a non-empty key can be chosen, because compareTo against the
            // empty string must be positive. An exhausted source reports an empty key and so drops
            // out.
            String currentKey = "";
            for (Source source : keyedSources) {
                final String sourceItemKey = source.currentKey();
                if (sourceItemKey.compareTo(currentKey) > 0) {
                    currentKey = sourceItemKey;
                    selectedSource = source;
                }
            }
            // No source had a non-empty key, so all are exhausted.
            if (selectedSource == null) {
                break;
            }
            // Example: message keys b then a, meta thread key c. Limit 0 gives c, b, a; limit 2
            // gives c, b.
            items.add(selectedSource.nextItem());
        }
        return items;
    }

    /**
     * Drops a message whose thread id belongs to a listed thread, or whose id is some thread's
     * last message id, so no message appears both alone and inside a thread representation.
     */
    private List<MailMessage> getUnthreadedMessages() {
        final List<MailMessage> messages = getParams().getMessages();
        final Set<String> threadIds = getThreadIds();
        final Set<String> lastMessageIds = getLastMessageIds();
        List<MailMessage> unthreadedMessages = new ArrayList<MailMessage>(messages.size());
        for (MailMessage message : messages) {
            if (!threadIds.contains(message.getMailThreadId()) && !lastMessageIds.contains(message.getId())) {
                unthreadedMessages.add(message);
            }
        }
        return unthreadedMessages;
    }

    private Set<String> getThreadIds() {
        Set<String> threadIds = new HashSet<String>();
        for (MailThreadRepresentation thread : getParams().getThreads()) {
            threadIds.add(thread.getMailThread().getId());
        }
        return threadIds;
    }

    private Set<String> getLastMessageIds() {
        Set<String> lastMessageIds = new HashSet<String>();
        for (MailThreadRepresentation thread : getParams().getThreads()) {
            lastMessageIds.add(thread.getLastMessageId());
        }
        return lastMessageIds;
    }

    /**
     * A cursor over one input list. currentKey peeks at the item nextItem would return; nextItem
     * returns that item and advances.
     */
    private interface Source {
        @Nullable
        VisitableEntity<?> nextItem();
        @NonNull
        String currentKey();
    }

    private static abstract class IteratorSource<T extends VisitableEntity<?>> implements Source {
        private Iterator<T> iterator;
        private T current;

        IteratorSource(@NonNull List<T> itemlist) {
            iterator = itemlist.iterator();
            // Primes current with the first element and discards the returned null. An empty list
            // leaves current null, so the source starts exhausted.
            nextItem();
        }

        @NonNull
        @Override
        public String currentKey() {
            if (current != null) {
                return keyOf(current);
            }
            return "";
        }

        @Nullable
        @Override
        public VisitableEntity<?> nextItem() {
            // Returns the item that was current and steps forward. current becomes null once the
            // iterator runs out.
            VisitableEntity<?> result = current;
            if (iterator.hasNext()) {
                current = iterator.next();
            } else {
                current = null;
            }
            return result;
        }

        protected abstract String keyOf(@NonNull T current);
    }

    private static class MessageSource extends IteratorSource<MailMessage> {

        MessageSource(@NonNull List<MailMessage> messageList) {
            super(messageList);
        }

        @Override
        protected String keyOf(@NonNull MailMessage current) {
            // Messages are keyed by message id, while both thread sources are keyed by last
            // message id, so keys compare across sources.
            return current.getMailMessageId();
        }
    }

    private static class ThreadRepresentationSource extends IteratorSource<MailThreadRepresentation> {
        ThreadRepresentationSource(@NonNull List<MailThreadRepresentation> itemlist) {
            super(itemlist);
        }

        @Override
        protected String keyOf(@NonNull MailThreadRepresentation current) {
            return current.getLastMessageId();
        }
    }

    private static class MetaThreadSource extends IteratorSource<MetaThread> {
        MetaThreadSource(@NonNull List<MetaThread> itemlist) {
            super(itemlist);
        }

        @Override
        protected String keyOf(@NonNull MetaThread current) {
            return current.getLastMessageId();
        }
    }

    /**
     * The three lists must be non-null. folderId decides whether the threaded set of sources is
     * used.
     */
    public static class MailListParams {
        private final List<MailMessage> messages;
        private final List<MailThreadRepresentation> threads;
        private final List<MetaThread> metaThreads;
        private final long limit;
        private final long folderId;

        public MailListParams(@NonNull List<MailMessage> messages, @NonNull List<MailThreadRepresentation> threads, @NonNull List<MetaThread> metaThreads, long folderId, long limit) {
            this.messages = messages;
            this.threads = threads;
            this.metaThreads = metaThreads;
            this.folderId = folderId;
            this.limit = limit;
        }

        List<MailMessage> getMessages() {
            return messages;
        }

        List<MailThreadRepresentation> getThreads() {
            return threads;
        }

        List<MetaThread> getMetaThreads() {
            return metaThreads;
        }

        long getLimit() {
            return limit;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof MailListParams)) {
                return false;
            }

            MailListParams that = (MailListParams) o;

            // Every field takes part, so two params are equal only when limit, folderId and all
            // three lists are equal; hashCode covers the same five fields.
            return limit == that.limit && folderId == that.folderId &&
                    Objects.equals(messages, that.messages) && Objects.equals(threads, that.threads) && Objects.equals(metaThreads, that.metaThreads);
        }

        @Override
        public int hashCode() {
            return Objects.hash(messages, threads, metaThreads, limit, folderId);
        }
    }
}
