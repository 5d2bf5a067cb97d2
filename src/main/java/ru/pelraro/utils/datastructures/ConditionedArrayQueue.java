/*
 * An unbounded ArrayDeque that also implements DrainableQueue: the drain methods move elements
 * from the head into a collection, and it carries a Condition that callers set and read, which
 * nothing here signals or waits on.
 */
package ru.pelraro.utils.datastructures;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.concurrent.locks.Condition;

public class ConditionedArrayQueue<E> extends ArrayDeque<E> implements DrainableQueue<E> {

    private Condition mNotFullCondition;

    public Condition getNotFullCondition() {
        return mNotFullCondition;
    }

    public void setNotFullCondition(Condition mNotFullCondition) {
        this.mNotFullCondition = mNotFullCondition;
    }

    public int drainTo(Collection<? super E> c) {
        // The count is taken before draining, so it equals the number of elements moved.
        int result = size();
        while (!isEmpty()) {
            c.add(pollFirst());
        }
        return result;
    }

    public int drainTo(Collection<? super E> c, int maxElements) {
        // If the limit covers the whole queue the full drain is used; otherwise maxElements is
        // below size, so every pollFirst in the loop returns an element.
        if (maxElements >= size()) {
            return drainTo(c);
        }
        int result = 0;
        while (result < maxElements) {
            c.add(pollFirst());
            ++result;
        }
        return result;
    }

    public int getCapacity() {
        return Integer.MAX_VALUE;
    }

    public int remainingCapacity() {
        return Integer.MAX_VALUE;
    }
}
