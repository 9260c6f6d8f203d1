package ru.pelraro.mrgservice;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class MRGSFileManager {
    private MRGSFileManager() { }

    /**
     * The SDK's folder in the app's files dir, ending in a separator.
     */
    public static String getWritableAppPath() {
        return MRGService.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "mrgservice" + File.separator;
    }

    public static String getAuthPath() {
        return getWritableAppPath() + "auth" + File.separator;
    }

    public static byte[] readFile(String path) {
        return readFile(new File(path));
    }

    /**
     * Null when the file is missing or cannot be read.
     */
    public static byte[] readFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager readFile " + file, e);
            return null;
        }
    }

    /**
     * Creates missing folders and replaces the file.
     */
    public static void writeFile(byte[] data, String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        Files.write(file.toPath(), data);
    }
}
