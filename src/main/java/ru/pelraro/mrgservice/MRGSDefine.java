package ru.pelraro.mrgservice;

public final class MRGSDefine {
    // Key of the MyGames user file (placeholder values)
    public static final int[] PASTEBOARD_ENCRYPT_APPLICATIONS = { 0x00, 0x00, 0x00, 0x00 };

    private MRGSDefine() { }

    /**
     * Each value becomes one char of the key as it is.
     */
    public static String show_encript_string(int[] values) {
        StringBuilder key = new StringBuilder(values.length);
        for (int value : values) {
            key.append((char) value);
        }
        return key.toString();
    }
}
