/*
 * Reads and writes files in the app's private files folder. setContext must run before createUUID,
 * which needs the context to find that folder.
 */
package jp.co.welrovan.game;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Files in the app's own files folder.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    private static final String UUID_FILE = "uuid";
    private static Context context;

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    /**
     * This install's user id: made once, kept in the files folder, and read back after that.
     */
    public static synchronized String createUUID() {
        // The class lock stops two concurrent first calls from each creating and returning a
        // different id.
        File file = new File(context.getFilesDir(), UUID_FILE);
        try {
            if (file.exists()) {
                // The buffer is sized to the file and filled by one read. A -1 return is clamped
                // to length 0, giving an empty string, and trim strips surrounding whitespace.
                byte[] data = new byte[(int) file.length()];
                FileInputStream in = new FileInputStream(file);
                try {
                    int read = in.read(data);
                    return new String(data, 0, Math.max(read, 0), StandardCharsets.UTF_8).trim();
                } finally {
                    in.close();
                }
            }
            // First call only: a random UUID string is written with no newline and returned. Later
            // calls return the stored text.
            String uuid = UUID.randomUUID().toString();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(uuid.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            return uuid;
        } catch (IOException e) {
            // Any I/O failure is logged and returns null, so callers must handle null.
            Log.e(TAG, "createUUID", e);
            return null;
        }
    }
}
