/*
 * In-memory FolderData backed by an ArrayList. push appends items in arrival order, and
 * iterator(forward) returns a cursor that walks that order forward or backward. Closing the list
 * or a cursor does nothing, because nothing is held outside memory. Cursors read the live list, so
 * pushing while a cursor is open makes the ArrayList iterator throw
 * ConcurrentModificationException on its next step.
 */
package ru.pelraro.data.cmd.database;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ItemIteratorList implements FolderData {
    private final List<MailMessageMove<?>> items = new ArrayList<>();

    @Override
    public void push(MailMessageMove<?> item) {
        items.add(item);
    }

    @Override
    public FolderData.CloseableCursor<MailMessageMove<?>> iterator(boolean forward) {
        if (forward) {
            return new ForwardIterator<>(items);
        } else {
            return new ReverseIterator<>(items);
        }
    }

    @Override
    public void close() {

    }

    private static class ReverseIterator<E> implements FolderData.CloseableCursor<E> {
        private final ListIterator<E> iterator;

        private ReverseIterator(List<E> collection) {
            // Starting the list iterator at size() places it after the last element, so the first
            // previous() returns the newest item.
            iterator = collection.listIterator(collection.size());
        }

        @Override
        public boolean hasNext() {
            // Maps the forward-style cursor calls onto hasPrevious/previous to walk from the end
            // toward index 0.
            return iterator.hasPrevious();
        }

        @Override
        public E next() {
            return iterator.previous();
        }

        @Override
        public void close() {

        }
    }

    private static class ForwardIterator<E> implements FolderData.CloseableCursor<E> {
        private final ListIterator<E> iterator;

        private ForwardIterator(List<E> collection) {
            iterator = collection.listIterator();
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public E next() {
            return iterator.next();
        }

        @Override
        public void close() {

        }
    }
}
