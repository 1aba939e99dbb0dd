/*
 * Static helpers for empty checks, main-thread posting, MD5 hex, file writes and reads, and screen
 * width; the stream helpers close what they are given.
 */
package com.ixnovel.utils;

import android.os.Handler;
import android.os.Looper;

import com.ixnovel.utils.base.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

public class Utils {
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 在主线程延迟执行
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(AppConfig.DefaultEncoding));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives the unsigned value so each byte prints as two hex digits, e.g. -1
                // becomes ff; the 16-byte digest yields 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including an unsupported encoding, yields an empty string.
            return "";
        }
    }

    public static boolean writeToSdCard(File file, InputStream is) {
        OutputStream os = null;
        try {
            file.getParentFile().mkdirs();
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(os);
            // Both streams are closed, including the caller's input stream, whether or not the
            // copy succeeded.
            close(is);
        }
    }

    public static boolean writeToSdCard(File file, byte[] bytes) {
        return writeToSdCard(file, new ByteArrayInputStream(bytes));
    }

    /**
     * 读取文件从offset起的至多length个字节,读不到时返回null
     */
    public static byte[] File2bytes(File file, int offset, int length) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            // Clamps to the bytes left: with a 10-byte file, offset 4 and length 100 give 6; an
            // offset past the end gives 0 and an empty array, not null.
            int count = (int) Math.max(0, Math.min(length, raf.length() - offset));
            byte[] bytes = new byte[count];
            raf.seek(offset);
            raf.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            // Null only when the file cannot be opened or read.
            return null;
        } finally {
            close(raf);
        }
    }

    public static int getScreenWidth() {
        return BaseApplication.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are dropped so they cannot replace the result or an earlier
                // exception.
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
