package com.ralvanix.myapplication.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves images under the external storage directory. dir is relative to it, for example
 * "/Ralvanix/image/avatar". Errors are only logged.
 */
public class FileUtils {

    /**
     * Copies the stream into dir/fileName and closes it. A null stream writes nothing.
     */
    public static void savaImage(InputStream in, String dir, String fileName) {
        if (in == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(makeFile(dir, fileName));
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
            close(in);
        }
    }

    /**
     * Writes the bitmap into dir/fileName as a JPEG. A null bitmap writes nothing.
     */
    public static void savaImage(Bitmap bmp, String dir, String fileName) {
        if (bmp == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(makeFile(dir, fileName));
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private static File makeFile(String dir, String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName);
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
