/*
 * An ArrayList kept sorted by a comparator, natural order unless one is given: add and insert put
 * each object at the position found by binary search, and the collection constructor sorts its
 * copy once.
 */
package ru.pelraro.utils.datastructures;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class SortedList<T extends Comparable<T>> extends ArrayList<T> {
    private static final long serialVersionUID = 405357415340020344L;

    private final Comparator<T> mComparator;

    public SortedList(Collection<? extends T> collection) {
        super(collection);
        mComparator = new NaturalOrderComparator<T>();
        Collections.sort(this, mComparator);
    }

    public SortedList() {
        mComparator = new NaturalOrderComparator<T>();
    }

    public SortedList(Comparator<T> comparator) {
        mComparator = comparator;
    }

    @Override
    public boolean add(T object) {
        insertSorted(object);
        return true;
    }

    public int insert(T obj) {
        return insertSorted(obj);
    }

    /**
     * A negative search result is -(point)-1, which ~ turns into the insertion point; e.g.
     * inserting 4 into [1,3,5] gives -3 and ~(-3) = 2. For an equal key the object goes where the
     * search lands.
     */
    private int insertSorted(T obj) {
        int insertionIndex = binarySearch(obj);
        if (insertionIndex < 0) {
            insertionIndex = ~insertionIndex;
        }
        super.add(insertionIndex, obj);
        return insertionIndex;
    }

    @Override
    public void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
    }

    public int binarySearch(T obj) {
        // Quick check if we need to append to end.
        if ((!isEmpty()) && (mComparator.compare(get(size() - 1), obj) < 0)) {
            // Gives -size-1 so ~ yields size, the end; e.g. size 3 gives -4 and index 3.
            return -size() - 1;
        }
        return Collections.binarySearch(this, obj, mComparator);
    }
}
