/*
 * Extends SnackBarController to arbitrate between permanent and transient messages. While nothing
 * is shown, a message is displayed at once and recorded as the current permanent or transient
 * item. While something is shown, a strategy is chosen from whether the new message is permanent
 * and whether a permanent item is current. The strategy queues the message, queues it and hides
 * the current bar, remembers it as a pending transient, or drops it. onDismissed clears the
 * dismissed item, then shows the next queued message or, if there is none, the remembered
 * transient.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.LinkedList;

import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;

public class SnackbarUpdater extends SnackBarController {
    private LinkedList<SnackbarMessage> queue = new LinkedList<>();
    private SnackbarMessage permanentItem;
    /**
     * Either the transient on screen or, while a permanent is shown, one waiting to appear after
     * it.
     */
    private SnackbarMessage transientItem;
    /**
     * Set when a transient is hidden to make room for a permanent, so onDismissed keeps it for
     * redisplay; cleared when it is shown again.
     */
    private boolean paused;

    public SnackbarUpdater(ViewGroup root, LayoutInflater inflater, Context context) {
        super(root, inflater, context);
    }

    public SnackbarUpdater(ViewGroup root, LayoutInflater inflater, Context context, @IdRes int animationTarget) {
        super(root, inflater, context, animationTarget);
    }

    @Override
    public void showMessage(SnackbarMessage message) {
        if (isShown()) {
            chooseStrategy(message).handle(this, message);
        } else {
            showNow(message);
        }
    }

    /**
     * For a pending transient behind a permanent, createSnackBar is false and the transient is
     * discarded. A message that is neither current item is removed from the queue.
     */
    public void bindAction(@NonNull SnackbarMessage message) {
        if (message == permanentItem) {
            hideOnTimeout();
        } else if (message == transientItem) {
            if (createSnackBar()) {
                hideOnTimeout();
            } else {
                transientItem = null;
            }
        } else {
            queue.remove(message);
        }
    }

    private boolean createSnackBar() {
        // When message is transientItem, this reduces to "no permanent is current".
        return permanentItem == null && transientItem != null;
    }

    /**
     * True only when a permanent message is current.
     */
    private boolean show() {
        return permanentItem !=  null;
    }

    /**
     * If old is the current permanent or transient item, message is shown at once without going
     * through a strategy. This also happens when old is a pending transient waiting behind a
     * permanent. Otherwise old leaves the queue and message is handled like a fresh showMessage.
     */
    public void replace(SnackbarMessage old, SnackbarMessage message) {
        if (permanentItem == old) {
            cancelHide();
            permanentItem = null;
            showNow(message);
        } else if (transientItem == old) {
            transientItem = null;
            showNow(message);
        } else {
            queue.remove(old);
            showMessage(message);
        }
    }

    private void hide() {
        paused = true;
        hideOnTimeout();
    }

    /**
     * Example: a permanent arrives while a transient shows, which pauses the transient. A
     * transient arriving while a permanent shows waits for it. A transient arriving over a
     * transient is dropped.
     */
    private Strategy chooseStrategy(SnackbarMessage message) {
        boolean newItemPermanent = message.isPermanent();
        boolean hasPermanent = show();
        if (newItemPermanent && hasPermanent) {
            return Strategy.ADD_TO_QUEUE;
        }
        if (newItemPermanent) {
            return Strategy.PAUSE_PERMANENT_START_TRANSIENT;
        }
        if (hasPermanent) {
            return Strategy.WAIT_END_OF_TRANSIENTS;
        }
        return Strategy.REJECT_STRATEGY;
    }

    private void showNow(SnackbarMessage message) {
        setCurrent(message);
        super.showMessage(message);
    }

    private void setCurrent(SnackbarMessage message) {
        if (message.isPermanent()) {
            permanentItem = message;
        } else {
            transientItem = message;
        }
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        if (permanentItem != null) {
            // When a permanent was dismissed, only it is cleared, so a pending transient survives
            // to be shown next.
            permanentItem = null;
        } else if (!paused){
            transientItem = null;
        }
        // Queued messages take priority; a paused or pending transient reappears only once the
        // queue is empty.
        SnackbarMessage next = queue.poll();
        if (next != null) {
            showNow(next);
        } else if (transientItem != null) {
            paused = false;
            showNow(transientItem);
        }
    }

    private void enqueue(SnackbarMessage message) {
        // Dedups by equals against both the queue and the current permanent, so the same message
        // is never queued twice.
        if (!queue.contains(message) && (permanentItem == null || !permanentItem.equals(message))) {
            queue.add(message);
        }
    }

    private enum Strategy {
        ADD_TO_QUEUE {
            @Override
            public void handle(SnackbarUpdater updater, SnackbarMessage item) {
                updater.enqueue(item);
                //add new item
            }
        },
        PAUSE_PERMANENT_START_TRANSIENT {
            @Override
            public void handle(SnackbarUpdater updater, SnackbarMessage item) {
                updater.enqueue(item);
                updater.hide();
            }
        },
        WAIT_END_OF_TRANSIENTS {
            @Override
            public void handle(SnackbarUpdater updater, SnackbarMessage item) {
                    if (updater.transientItem == null) {
                        updater.transientItem = item;
                    }
            }
        },
        REJECT_STRATEGY {
            @Override
            public void handle(SnackbarUpdater updater, SnackbarMessage item) {
                //do nothing
            }
        };

        public abstract void handle(SnackbarUpdater updater, SnackbarMessage item);
    }
}
