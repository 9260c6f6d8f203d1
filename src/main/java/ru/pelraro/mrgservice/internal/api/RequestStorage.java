/*
 * Saves the pending HttpRequest list to one file in the app's writable directory and reads it
 * back. The list is stored as a JSON array encoded by MRGS.encode with a key derived from
 * ENCRIPT_BUFFER, and read reverses this with MRGS.decode and the same key. Both methods are
 * synchronized on the instance, so one RequestStorage never runs a read and a write at the same
 * time.
 */
package ru.pelraro.mrgservice.internal.api;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSFileManager;
import ru.pelraro.mrgservice.MRGSLog;

public class RequestStorage {

    private static final String FILE_NAME = "request_buf.buf";

    // XOR-obfuscated key for the request buffer file (placeholder values)
    public static final int[] ENCRIPT_BUFFER = { 0x00, 0x00, 0x00, 0x00 };

    /**
     * Each key int is cut down to its low byte and XORed with 39 plus its index (39 for the first
     * entry, 40 for the second), and each result becomes one char of the key string.
     */
    private String encryptString(int[] encripteBuffer) {
        String s = "";
        for (int index = 0; index < encripteBuffer.length; index++) {
            s = s + (char) (((byte) encripteBuffer[index]) ^ ((byte) (39 + index)));
        }
        return s;
    }

    public synchronized List<HttpRequest> read() {
        List<HttpRequest> requests = new ArrayList<HttpRequest>();
        // A missing or unreadable file gives a null byte array, and read then returns an empty
        // list.
        byte[] bytes = MRGSFileManager.readFile(MRGSFileManager.getWritableAppPath() + FILE_NAME);
        if (bytes != null) {
            // The key is derived by the same call that write uses, so both sides always agree on
            // it.
            byte[] decrypted = MRGS.decode(bytes, encryptString(ENCRIPT_BUFFER).getBytes());
            try {
                if (decrypted != null) {
                    String jstring = new String(decrypted, Charset.forName("utf-8"));
                    JSONArray jarray = new JSONArray(jstring);
                    // A bad entry is skipped on its own. If the whole array fails to parse, the
                    // outer catch returns the entries read so far, which is an empty list.
                    for (int i = 0; i < jarray.length(); i++) {
                        try {
                            HttpRequest request = ApiUtils.fromJson(jarray.getJSONObject(i));
                            requests.add(request);
                        } catch (Exception ex) {
                            Log.e(MRGSLog.LOG_TAG, ex.getMessage(), ex);
                        }
                    }
                }

            } catch (Exception ex) {
                Log.e(MRGSLog.LOG_TAG, ex.getMessage(), ex);
            }
        }
        return requests;
    }

    public synchronized void write(List<HttpRequest> requests) throws IOException {
        JSONArray jarray = new JSONArray();
        for (HttpRequest request : requests) {
            try {
                // Requests that fail ApiUtils.toJson are dropped, so the file can hold fewer
                // requests than the list passed in.
                jarray.put(ApiUtils.toJson(request));
            } catch (JSONException e) {
                Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
            }
        }

        String jstring = jarray.toString();
        byte[] encryptedData = MRGS.encode(jstring.getBytes(), encryptString(ENCRIPT_BUFFER).getBytes());

        MRGSFileManager.writeFile(encryptedData, MRGSFileManager.getWritableAppPath() + FILE_NAME);
    }

}
