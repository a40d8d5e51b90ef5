/*
 * Small string helpers: an empty check and Base64 text of a whole file's bytes.
 */
package com.renletec.pos.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        // Only null and "" count as empty; " " does not.
        return s == null || s.length() == 0;
    }

    /**
     * Reads the whole file and returns its bytes as Base64 text on one line.
     */
    public static String encodeBase64File(String path) throws Exception {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            // The file is closed in finally even when reading fails; read errors reach the caller.
            in.close();
        }
    }
}
