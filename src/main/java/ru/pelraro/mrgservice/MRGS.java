/*
 * Static helpers shared across the SDK: the time in whole seconds, a session id that lasts for the
 * process, a keyed checksum-and-XOR encoding for byte arrays, url-encoded form bodies, and string
 * storage in the app's private preferences. decode reverses encode only when it gets the same key.
 * The preference helpers depend on MRGService.start having set the app context first.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

public final class MRGS {
    private static final String PREFERENCES_NAME = "mrgservice";
    /**
     * Created when the class loads, so each new process gets a new value.
     */
    private static final String SESSION_ID = UUID.randomUUID().toString();
    /**
     * Byte size of the int that holds the CRC32's low 32 bits.
     */
    private static final int CHECKSUM_SIZE = 4;

    private MRGS() { }

    public static int timeUnix() {
        // The integer division rounds down, e.g. 1999 ms gives 1.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * One id for the whole process run.
     */
    public static String getSessionId() {
        return SESSION_ID;
    }

    /**
     * Appends a CRC32 of the data, then XORs everything with the repeated key.
     */
    public static byte[] encode(byte[] data, byte[] key) {
        CRC32 crc = new CRC32();
        crc.update(data);
        // copyOf pads the copy with four zero bytes, e.g. 3 data bytes give a 7-byte array, and
        // putInt then fills that space big-endian.
        byte[] encoded = Arrays.copyOf(data, data.length + CHECKSUM_SIZE);
        // The cast keeps the CRC's low 32 bits, and decode compares against the same cast.
        ByteBuffer.wrap(encoded, data.length, CHECKSUM_SIZE).putInt((int) crc.getValue());
        // The XOR also covers the checksum bytes, so decode must undo the XOR before it can read
        // them.
        xor(encoded, key);
        return encoded;
    }

    public static byte[] decode(byte[] data, byte[] key) {
        // Integrity checking is on by default.
        return decode(data, key, true);
    }

    /**
     * Reverses encode. Null for input too short to hold the checksum or for an empty key, and,
     * when checkIntegrity is set, for data whose checksum does not match.
     */
    public static byte[] decode(byte[] data, byte[] key, boolean checkIntegrity) {
        if (data == null || data.length < CHECKSUM_SIZE || key == null || key.length == 0) {
            return null;
        }
        // Works on a copy, so the caller's array is left unchanged.
        byte[] plain = data.clone();
        xor(plain, key);
        int length = plain.length - CHECKSUM_SIZE;
        if (checkIntegrity) {
            CRC32 crc = new CRC32();
            crc.update(plain, 0, length);
            // Reads the trailing four bytes big-endian, the same way encode wrote them.
            if (ByteBuffer.wrap(plain, length, CHECKSUM_SIZE).getInt() != (int) crc.getValue()) {
                return null;
            }
        }
        // Drops the checksum, e.g. 7 bytes give 3.
        return Arrays.copyOf(plain, length);
    }

    private static void xor(byte[] data, byte[] key) {
        for (int i = 0; i < data.length; i++) {
            // The key repeats, e.g. with a 3-byte key the byte at index 4 uses key[1].
            data[i] ^= key[i % key.length];
        }
    }

    /**
     * Url-encoded form body, e.g. "a=1&b=x+y"; a null charset means UTF-8.
     */
    public static String formatForHTTP(MRGSMap params, String charset) {
        // An unknown charset makes URLEncoder throw, and the method rethrows that as
        // IllegalArgumentException.
        String encoding = charset != null ? charset : "UTF-8";
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<Object, Object> entry : params.entrySet()) {
                // The separator goes only between pairs, so an empty map gives "". The pair order
                // follows the HashMap's iteration order.
                if (body.length() > 0) {
                    body.append('&');
                }
                // String.valueOf turns a null key or value into the text "null".
                body.append(URLEncoder.encode(String.valueOf(entry.getKey()), encoding))
                        .append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), encoding));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return body.toString();
    }

    public static String getUserDefaults(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void setUserDefaults(String key, String value) {
        // apply writes to disk in the background, while a later getString in this process already
        // sees the new value.
        preferences().edit().putString(key, value).apply();
    }

    private static SharedPreferences preferences() {
        return MRGService.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
