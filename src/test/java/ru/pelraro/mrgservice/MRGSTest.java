/*
 * Plain JUnit tests, with no Robolectric runner, of three helpers. The first is MRGS keyed
 * encoding, which must hide the text, come back unchanged with the same key, and refuse a wrong
 * key or damaged bytes. The second is MRGSJson parsing into nested MRGSMap and MRGSList, which
 * gives null on text of the wrong shape. The third is URL form encoding.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MRGSTest {
    /**
     * Key bytes for the encode and for each decode expected to succeed.
     */
    private static final byte[] KEY = "'()*".getBytes(StandardCharsets.UTF_8);

    @Test
    public void encodingIsKeyedReversibleAndChecked() {
        byte[] plain = "[{\"url\":\"http://127.0.0.1/api\"}]".getBytes(StandardCharsets.UTF_8);
        byte[] encoded = MRGS.encode(plain, KEY);

        // The word "url" from the plain text must not show in the output.
        assertFalse(new String(encoded, StandardCharsets.UTF_8).contains("url"));
        assertArrayEquals(plain, MRGS.decode(encoded, KEY));
        // A wrong key gives null, not garbled bytes.
        assertNull(MRGS.decode(encoded, "other".getBytes(StandardCharsets.UTF_8)));

        // Flipping one bit of the first byte makes the checked decode give null. With false as the
        // third argument, bytes of the original length come back anyway.
        encoded[0] ^= 1;
        assertNull(MRGS.decode(encoded, KEY));
        assertEquals(plain.length, MRGS.decode(encoded, KEY, false).length);
        // Two zero bytes decode to null.
        assertNull(MRGS.decode(new byte[2], KEY));
    }

    @Test
    public void jsonBecomesNestedMapsAndListsOrNull() {
        MRGSMap map = MRGSJson.mapWithString("{\"GET\":{\"action\":\"config\"},\"list\":[1,{\"a\":null}]}");

        assertEquals("config", map.getFromPath("GET", "action"));
        // A path that goes past a leaf value gives null rather than throwing.
        assertNull(map.getFromPath("GET", "action", "deeper"));
        // A JSON null is kept as a key mapped to null.
        assertEquals(new MRGSMap("a", null), ((MRGSList) map.get("list")).get(1));
        // The two-argument get returns the fallback for a missing key.
        assertEquals("x", map.get("missing", "x"));
        // A JSON array is not a map, so mapWithString gives null; malformed text gives null too.
        assertNull(MRGSJson.mapWithString("[1]"));
        assertNull(MRGSJson.listWithString("{not json"));
    }

    @Test
    public void formBodyIsUrlEncoded() {
        // A space becomes + and & becomes %26, so the value cannot split into a second field.
        assertEquals("client_secret=a+b%26c", MRGS.formatForHTTP(new MRGSMap("client_secret", "a b&c"), null));
    }
}
