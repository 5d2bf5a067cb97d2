// Stand-in for the nobu_games letter view library (com.nobu_games.android.view.web, not on Maven Central): the scroll listener of a MailMessageContainer. It passes each scroll on to the
// listeners registered under their positions (one per position) and drops a listener once it answers COMPLETED.
package com.nobu_games.android.view.web;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

public class ScrollRegistry {

    public enum Position {
        TOOLBAR,
        MESSAGE_SHOWED,
        TOP_AD_BLOCK,
        BOTTOM_AD_BLOCK,
        ITALIA_AD
    }

    public enum ListenerState {
        LISTENING,
        COMPLETED
    }

    public interface OnScrollListener {
        ListenerState onScrolled(MailMessageContainer container, int dx, int dy);
    }

    private final Map<Position, OnScrollListener> listeners = new EnumMap<>(Position.class);

    public void register(Position position, OnScrollListener listener) {
        listeners.put(position, listener);
    }

    /** Tells every listener about the container's current state, as a scroll by nothing. */
    public void invalidate(MailMessageContainer container) {
        onScrolled(container, 0, 0);
    }

    void onScrolled(MailMessageContainer container, int dx, int dy) {
        Iterator<OnScrollListener> iterator = listeners.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().onScrolled(container, dx, dy) == ListenerState.COMPLETED) {
                iterator.remove();
            }
        }
    }
}
