/*
 * A blocking queue ordered by element priority, built over a PriorityBlockingQueue of entries that
 * pair each element with a sequence number. Every insertion path registers this queue as the
 * element's priority update listener; remove(), poll, take and drainTo unregister it when the
 * element leaves. When an element reports a priority change, its entry is removed, the priority is
 * set and the element is offered again, so the heap order follows the new value. Collection
 * methods unwrap entries so callers see bare elements.
 */
package ru.pelraro.utils.datastructures;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class PrioritizedBlockingQueue<P extends Comparable<P>, E extends Prioritized<P> & PriorityObservable<P, E>>
        implements BlockingQueue<E>, PriorityUpdateListener<P, E> {
    /**
     * PriorityBlockingQueue is unbounded, so put and the timed offer never block.
     */
    private PriorityBlockingQueue<PriorityEntry<P, E>> queue = new PriorityBlockingQueue<PriorityEntry<P, E>>();

    /**
     * Pairs an element with a number from a static counter shared by every entry, so ties in
     * priority are broken by creation order.
     */
    static class PriorityEntry<P extends Comparable<P>, E extends Prioritized<P> & PriorityObservable<P, E>> implements Comparable<PriorityEntry<P, E>> {
        final E element;
        final long seq;
        private static AtomicLong sequencer = new AtomicLong(0);

        public E getElement() {
            return element;
        }

        /**
         * Compares other's priority to this one's, reversing the natural order so the highest
         * priority leaves first; e.g. for priorities 5 and 3, 3.compareTo(5) < 0 puts the 5 ahead.
         * Equal priorities fall back to seq, the older entry first, and the same element instance
         * gives 0.
         */
        public int comparePriorityTo(PriorityEntry<P, E> other) {
            int result = 0;
            result = other.element.getPriority().compareTo(element.getPriority());
            if (result == 0) {
                if (element != other.element) {
                    result = (seq < other.seq ? -1 : (seq > other.seq) ? 1 : 0);
                }
            }
            return result;
        }

        PriorityEntry(E element) {
            seq = sequencer.getAndIncrement();
            this.element = element;
        }

        /**
         * Hash and equality use only the element, not seq or priority, so a fresh entry for an
         * element matches the one already queued.
         */
        @Override
        public int hashCode() {
            return element != null ? element.hashCode() : 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PriorityEntry that = (PriorityEntry) o;

            if (element != null ? !element.equals(that.element) : that.element != null)
                return false;

            return true;
        }

        @Override
        public int compareTo(PriorityEntry<P, E> o) {
            return comparePriorityTo(o);
        }
    }

    @Override
    public void onPriorityChanged(P oldPriority, E element) {
        // Passes the element's current priority on, so updatePriority re-queues it under that
        // value.
        updatePriority(element.getPriority(), element);
    }

    @Override
    public boolean add(E e) {
        return insertElement(e);
    }

    @Override
    public E element() {
        return firstElement();
    }

    @Override
    public boolean offer(E e) {
        return offerElement(e);
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit timeUnit) throws InterruptedException {
        return offerWithTimeout(e, timeout, timeUnit);
    }

    @Override
    public E peek() {
        return peekElement();
    }

    @Override
    public E poll() {
        return pollElement();
    }

    @Override
    public E poll(long timeout, TimeUnit timeUnit) throws InterruptedException {
        return pollWithTimeout(timeout, timeUnit);
    }

    @Override
    public void put(E e) throws InterruptedException {
        putElement(e);
    }

    @Override
    public E remove() {
        return removeElement();
    }

    @Override
    public E take() throws InterruptedException {
        return takeElement();
    }

    @Override
    public void updatePriority(P newPriority, E object) {
        // The entry has to leave the heap before setPriority, since a heap does not reorder an
        // entry whose key changes in place; removal finds it by element equality. The new entry
        // gets a new seq, so it ranks after others of equal priority.
        remove(new PriorityEntry<P, E>(object));
        object.setPriority(newPriority);
        offerElement(object);
    }

    /**
     * Registers this queue as the element's listener before queuing it, so later priority changes
     * re-sort it.
     */
    public boolean insertElement(E e) {
        ((PriorityObservable) e).setPriorityUpdateListener(this);
        return queue.add(new PriorityEntry<P, E>(e));
    }

    /**
     * Inserts every element even after one succeeds, returning true if any insert changed the
     * queue.
     */
    @Override
    public boolean addAll(Collection<? extends E> es) {
        final Iterator<? extends E> iterator = es.iterator();
        boolean result = false;
        // Кто-то здесь подумает, что это можно было написать через any..
        while (iterator.hasNext()) {
            if (insertElement(iterator.next())) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void clear() {
        queue.clear();
    }

    public boolean offerElement(E e) {
        ((PriorityObservable) e).setPriorityUpdateListener(this);
        return queue.offer(new PriorityEntry<P, E>(e));
    }

    public E removeElement() {
        // queue.remove() throws NoSuchElementException when empty; otherwise the element's
        // listener is removed as it leaves.
        final E element = queue.remove().getElement();
        ((PriorityObservable) element).removePriorityUpdateListener(this);
        return element;
    }

    public void putElement(E e) {
        ((PriorityObservable) e).setPriorityUpdateListener(this);
        queue.put(new PriorityEntry<P, E>(e));
    }

    public boolean offerWithTimeout(E e, long timeout, TimeUnit timeUnit) throws InterruptedException {
        ((PriorityObservable) e).setPriorityUpdateListener(this);
        return queue.offer(new PriorityEntry<P, E>(e), timeout, timeUnit);
    }

    public E pollElement() {
        final PriorityEntry<P, E> poll = queue.poll();
        if (poll != null) {
            ((PriorityObservable) poll.getElement()).removePriorityUpdateListener(this);
            return poll.getElement();
        }
        return null;
    }

    public E firstElement() {
        // Reads the head without removing it or changing its listener; queue.element() throws
        // NoSuchElementException when empty, where peekElement returns null.
        final PriorityEntry<P, E> element = queue.element();
        if (element != null) {
            return element.getElement();
        }
        return null;
    }

    public E peekElement() {
        final PriorityEntry<P, E> peek = queue.peek();
        if (peek != null) {
            return peek.getElement();
        }
        return null;
    }

    public E takeElement() throws InterruptedException {
        // Blocks until an entry is present, then unregisters the listener since the element leaves
        // the queue.
        final PriorityEntry<P, E> take = queue.take();
        ((PriorityObservable) take.getElement()).removePriorityUpdateListener(this);
        return take.getElement();
    }

    public E pollWithTimeout(long timeout, TimeUnit timeUnit) throws InterruptedException {
        // Null means the wait ended with the queue still empty.
        final PriorityEntry<P, E> poll = queue.poll(timeout, timeUnit);
        if (poll != null) {
            ((PriorityObservable) poll.getElement()).removePriorityUpdateListener(this);
            return poll.getElement();
        }
        return null;
    }

    @Override
    public int remainingCapacity() {
        return queue.remainingCapacity();
    }

    @Override
    public boolean remove(Object o) {
        // Forwards to the entry queue, where a PriorityEntry wrapping an equal element matches;
        // updatePriority relies on this.
        return queue.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> objects) {
        boolean result = false;
        final Iterator<PriorityEntry<P, E>> iterator = queue.iterator();
        while (iterator.hasNext()) {
            final PriorityEntry<P, E> entry = iterator.next();
            // An entry goes if the argument holds either its element or an equal entry; removal
            // runs through the entry queue's iterator.
            if (objects.contains(entry.getElement()) || objects.contains(entry)) {
                iterator.remove();
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean retainAll(Collection<?> objects) {
        boolean result = false;
        final Iterator<PriorityEntry<P, E>> iterator = queue.iterator();
        while (iterator.hasNext()) {
            final PriorityEntry<P, E> entry = iterator.next();
            // An entry stays only if the argument holds its element or an equal entry.
            if (!objects.contains(entry.getElement()) && !objects.contains(entry)) {
                iterator.remove();
                result = true;
            }
        }
        return result;
    }

    @Override
    public int size() {
        return queue.size();
    }

    @NonNull
    @Override
    public Object[] toArray() {
        // Unwraps each entry in place; the order is the heap's internal order, not priority order.
        final Object[] result = queue.toArray();
        for (int i = 0; i < result.length; i++) {
            result[i] = ((PriorityEntry<P, E>) result[i]).getElement();
        }
        return result;
    }

    @NonNull
    @Override
    public <T> T[] toArray(T[] ts) {
        // Elements are gathered into a list first so ArrayList.toArray handles the sizing and the
        // typed array.
        final ArrayList<E> elements = new ArrayList<E>();
        for (PriorityEntry<P, E> entry : queue) {
            elements.add(entry.getElement());
        }
        return elements.toArray(ts);
    }

    @Override
    public boolean contains(Object o) {
        // First tries o as an entry, then scans for an element equal to o, so both wrapped and
        // bare arguments are found.
        if (queue.contains(o)) {
            return true;
        }
        for (PriorityEntry<P, E> entry : queue) {
            if (entry.getElement().equals(o)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> objects) {
        for (Object o : objects) {
            if (!contains(o)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        // Walks entries in heap order rather than priority order; remove deletes the underlying
        // entry.
        return new PriorityIterator(queue.iterator());
    }

    private class PriorityIterator implements Iterator<E> {
        private Iterator<PriorityEntry<P, E>> delegate;

        public PriorityIterator(Iterator<PriorityEntry<P, E>> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public E next() {
            final PriorityEntry<P, E> next = delegate.next();
            if (next != null) {
                return next.getElement();
            }
            return null;
        }

        @Override
        public void remove() {
            delegate.remove();
        }
    }

    @Override
    public int drainTo(Collection<? super E> collection) {
        // Integer.MAX_VALUE as the limit drains every entry.
        return drainTo(collection, Integer.MAX_VALUE);
    }

    @Override
    public int drainTo(Collection<? super E> collection, int i) {
        // Entries are drained in priority order into a temporary list, then each is unwrapped,
        // unregistered and added; the result counts the entries taken from the queue.
        Collection<PriorityEntry<P, E>> c= new ArrayList<PriorityEntry<P, E>>();
        int result = queue.drainTo(c, i);
        for (PriorityEntry<P, E> entry : c) {
            ((PriorityObservable) entry.getElement()).removePriorityUpdateListener(this);
            collection.add(entry.getElement());
        }
        return result;
    }
}
