package kr.talrero.zyraqw.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes text files in the app's files folder (getFilesDir()), UTF-8 encoded.
 */
public class FileUtils {

    /** Writes data to the named file, replacing it; a write failure is only logged. */
    public static void writeFile(Context ctx, String name, String data) {
        try {
            FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), name));
            try {
                // An unknown encoding would throw an IOException subclass, so it is caught here as
                // well.
                out.write(data.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Returns the named file's text, or null when it can't be read. */
    public static String readFromFile(Context ctx, String name) {
        File file = new File(ctx.getFilesDir(), name);
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from the file length when the file opens. If the file
                // shrinks meanwhile, only the bytes actually read are decoded.
                byte[] buffer = new byte[(int) file.length()];
                int read = 0;
                while (read < buffer.length) {
                    int n = in.read(buffer, read, buffer.length - read);
                    if (n < 0) break;
                    read += n;
                }
                return new String(buffer, 0, read, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing or unreadable file gives null, never an empty string.
            return null;
        }
    }
}
