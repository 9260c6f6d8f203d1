/*
 * Reads and writes one stored value of type T.
 */
package ru.pelraro.mrgservice.advertising.history;

public interface HistoryStorage<T> {
    T read();

    void write(T value);
}
