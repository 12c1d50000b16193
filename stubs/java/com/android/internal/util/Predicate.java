// Stand-in for the hidden platform interface com.android.internal.util.Predicate (absent from newer Android, whose View takes java.util.function.Predicate).
package com.android.internal.util;

public interface Predicate<T> extends java.util.function.Predicate<T> {
    boolean apply(T t);

    default boolean test(T t) {
        return apply(t);
    }
}
