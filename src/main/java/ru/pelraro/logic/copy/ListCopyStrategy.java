/*
 * Applies an element strategy to whole lists. Copying, comparing, hashing and printing follow the
 * usual java.util.List algorithms, but each element goes through the element strategy. The class
 * extends the raw DefaultCopyStrategy, so the Object-typed overrides cast to List and forward to
 * the typed methods.
 */
package ru.pelraro.logic.copy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListCopyStrategy<T> extends DefaultCopyStrategy {

    private final CopyStrategy<T> elementStrategy;

    // The generic strategy methods delegate to the list-specific ones below
    @Override
    public Object copy(Object other) {
        return copyList((List) other);
    }

    @Override
    public boolean isEqual(Object o1, Object o2) {
        return listsEqual((List) o1, (List) o2);
    }

    @Override
    public int hashOf(Object obj) {
        return hashList((List) obj);
    }

    @Override
    public String stringOf(Object obj) {
        return listToString((List) obj);
    }

    public ListCopyStrategy(CopyStrategy<T> elementStrategy) {
        this.elementStrategy = elementStrategy;
    }

    public int hashList(List<T> list) {
        // Same formula as List.hashCode. For element hashes 2 and 3 it gives 31*(31*1+2)+3 = 1026.
        int hashCode = 1;
        for (T e : list)
            hashCode = 31*hashCode + elementStrategy.hashOf(e);
        return hashCode;
    }

    public boolean listsEqual(List<T> a, List<T> b) {
        if (a==b)
            return true;
        // Sizes are checked first, so the loop only compares pairs. A null a with a non-null b is
        // unequal. A non-null a with a null b throws on b.size().
        if (a==null || a.size() != b.size())
            return false;

        Iterator<T> ia = a.iterator();
        Iterator<T> ib = b.iterator();
        while (ia.hasNext() && ib.hasNext()) {
            T oa = ia.next();
            T ob = ib.next();
            if (!elementStrategy.isEqual(oa, ob)) {
                return false;
            }
        }
        return true;
    }

    public List<T> copyList(List<T> other) {
        // Builds a new list and passes each element through the element strategy. Whether elements
        // are shared depends on that strategy: the default returns the same object.
        List<T> copy = new ArrayList<>(other.size());
        for (T accountsState : other) {
            copy.add(elementStrategy.copy(accountsState));
        }
        return copy;
    }

    public String listToString(List<T> l) {
        Iterator<T> it = l.iterator();
        if (! it.hasNext())
            return "[]";

        // Elements are joined with ", " inside brackets, for example [a, b]. An empty list gives
        // [].
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (;;) {
            T e = it.next();
            sb.append(e == this ? "(this Collection)" : elementStrategy.stringOf(e));
            if (! it.hasNext())
                return sb.append(']').toString();
            sb.append(',').append(' ');
        }
    }
}
