// Stand-in for com.android.internal.util.Predicate, a hidden framework interface that android-all does not carry.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
