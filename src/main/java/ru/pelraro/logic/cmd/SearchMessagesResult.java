/*
 * Holds one page of search results: the messages, the total count the server reports, and the
 * search container for the next request. It exposes them through PairedCollections so
 * LoadSearchMessagesCommand can read the items and the container.
 */
package ru.pelraro.logic.cmd;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.server.PairedCollections;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;

public class SearchMessagesResult implements PairedCollections<MailMessage, MailboxSearch> {
    private final List<MailMessage> messages;
    private final int serverItemsCount;
    private final MailboxSearch search;

    @Override
    public Collection getItems() {
        return getMessages();
    }

    public SearchMessagesResult(List<MailMessage> messages, int serverItemsCount, MailboxSearch search) {
        // The wrapper blocks changes through this object, but it is a view, so later changes to
        // the list passed in still show.
        this.messages = Collections.unmodifiableList(messages);
        this.serverItemsCount = serverItemsCount;
        this.search = search;
    }

    public int getServerItemsCount() {
        return serverItemsCount;
    }

    public List<MailMessage> getMessages() {
        return messages;
    }

    @Override
    public Collection<MailboxSearch> getContainers() {
        // Always exactly one container, wrapped in a new singleton list on each call.
        return Collections.singletonList(search);
    }
}
