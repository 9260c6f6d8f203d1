/*
 * Lists the four content types a body can carry. toString gives the MIME text, not the constant
 * name: APPLICATION_JSON prints as application/json.
 */
package ru.pelraro.mrgservice.internal.api;

public enum MediaType {
    TEXT_PLAIN("text/plain"),
    APPLICATION_FORM("application/x-www-form-urlencoded"),
    APPLICATION_JSON("application/json"),
    MULTIPART_FORM("multipart/form-data");

    private final String mimeType;

    MediaType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
