/*
 * Turns marshalled Parcel bytes back into an object through a Parcelable.Creator, using a pooled
 * Parcel that is always recycled.
 */
package ru.pelraro.mrgservice.utils;

import android.os.Parcel;
import android.os.Parcelable;

public final class MRGSParcelableUtil {
    private MRGSParcelableUtil() { }

    /**
     * Rebuilds an object from bytes made by Parcel.marshall.
     */
    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        // Taken from the platform pool; recycle in the finally block returns it even when the
        // creator throws.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end of the data, so without this reset
            // the creator would read nothing.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
