/*
 * Reads a stored user id from an encrypted file in the auth directory. load reads the file,
 * decodes it with a fixed key and unmarshalls a MyGamesUser parcel, and retrieveUserId returns
 * that user's id.
 */
package ru.pelraro.mrgservice.internal.mygames;

import java.io.File;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSDefine;
import ru.pelraro.mrgservice.MRGSFileManager;
import ru.pelraro.mrgservice.utils.MRGSParcelableUtil;

public class MyGamesUtils {
    private final static String FILE_NAME = "mygames.user.dat";
    private static final String encryptString = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS);

    /**
     * Returns null when the file is absent, when decoding yields nothing or when unmarshalling
     * throws.
     */
    private static MyGamesUser load() {
        File dir = new File(MRGSFileManager.getAuthPath());
        byte[] bytes = MRGSFileManager.readFile(new File(dir, FILE_NAME));
        if (bytes == null) {
            return null;
        }

        byte[] decrypted = MRGS.decode(bytes, encryptString.getBytes(), false);
        if (decrypted == null) {
            return null;
        }

        try {
            return MRGSParcelableUtil.unmarshall(decrypted, MyGamesUser.CREATOR);
        } catch (Exception e) {
            return null;
        }
    }

    public static String retrieveUserId() {
        String userId = null;
        // Every Throwable is swallowed, so callers get either the id or null.
        try {
            MyGamesUser user = load();
            if (user != null) {
                userId = user.userId;
            }
        } catch (Throwable e) {}

        return userId;
    }
}
