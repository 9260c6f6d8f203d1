/*
 * Single-method interface that yields a value on each get, usable as a lambda target.
 */
package ru.pelraro.mrgservice.utils.optional;

public interface Supplier<T> {
    T get();
}
