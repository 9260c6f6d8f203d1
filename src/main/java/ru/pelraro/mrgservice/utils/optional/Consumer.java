/*
 * Single-method interface that takes a value and returns nothing, usable as a lambda target.
 */
package ru.pelraro.mrgservice.utils.optional;

public interface Consumer<T> {
    void accept(T value);
}
