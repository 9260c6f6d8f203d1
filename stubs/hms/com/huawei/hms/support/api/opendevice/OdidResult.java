/*
 * Stand-in for Huawei's ODID result, which no registry here serves. It compiles with the library
 * and is not shipped in it.
 */
package com.huawei.hms.support.api.opendevice;

public class OdidResult {
    private final String id;

    public OdidResult(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
