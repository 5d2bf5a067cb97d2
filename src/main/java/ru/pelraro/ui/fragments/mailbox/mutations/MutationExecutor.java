/*
 * A static helper that makes one pass over the list. Among the items whose isCompleted is true, it
 * keeps those that share the largest getPosition, dropping what it had gathered whenever a larger
 * one appears. It then calls reset on each kept item in list order.
 */
package ru.pelraro.ui.fragments.mailbox.mutations;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.ui.fragments.mailbox.action.PlaybackPosition;

/**
 * Runs the actions that a freshly shown letter is due: of those whose condition holds, only the
 * ones with the highest priority run, in list order.
 */
public final class MutationExecutor {

    private MutationExecutor() {
    }

    public static void executeHighestPriority(List<? extends PlaybackPosition> mutations) {
        List<PlaybackPosition> due = new ArrayList<>();
        // Starting at Integer.MIN_VALUE lets any completed item be kept; an empty list, or one
        // where nothing is completed, resets nothing.
        int highest = Integer.MIN_VALUE;
        for (PlaybackPosition mutation : mutations) {
            if (!mutation.isCompleted()) {
                continue;
            }
            // For positions 2, 5, 1, 5 the kept list becomes [2], then [5], stays as it is, then
            // becomes [5, 5].
            if (mutation.getPosition() > highest) {
                highest = mutation.getPosition();
                due.clear();
            }
            if (mutation.getPosition() == highest) {
                due.add(mutation);
            }
        }
        for (PlaybackPosition mutation : due) {
            mutation.reset();
        }
    }
}
