/*
 * A Runnable that exposes a Priority and accepts a listener for priority changes, as
 * PrioritizedFutureTask does.
 */
package ru.pelraro.arbiter;

import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.utils.datastructures.PriorityObservable;
import ru.pelraro.utils.datastructures.Prioritized;

public interface PriorityRunnable extends Runnable, Prioritized<Priority>, PriorityObservable<Priority, PriorityRunnable> {
}
