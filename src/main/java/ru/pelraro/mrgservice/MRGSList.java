/*
 * ArrayList of any values; MRGSJson returns this type for JSON arrays.
 */
package ru.pelraro.mrgservice;

import java.util.ArrayList;

public class MRGSList extends ArrayList<Object> {

    public MRGSList() {
    }

    public MRGSList(int capacity) {
        super(capacity);
    }
}
