package ru.pelraro.mrgservice.utils;

import java.io.Closeable;
import java.io.IOException;

public final class MRGSStreamUtils {
    private MRGSStreamUtils() { }

    /**
     * Null is allowed; an IOException on close is ignored.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
