package com.android.internal.util;

/**
 * Stand-in for the hidden framework interface that android-all 15 lacks and Fresco 0.10.0 loads.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
