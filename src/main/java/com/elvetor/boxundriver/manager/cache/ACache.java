package com.elvetor.boxundriver.manager.cache;

import android.content.Context;

import com.elvetor.boxundriver.utils.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A small string cache: one file per key in a directory under the app's cache dir. Each file
 * holds the expiry time in milliseconds (0 = never) on its first line, then the value.
 */
public class ACache {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Map<String, ACache> INSTANCES = new HashMap<>();

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    /**
     * One instance per cache name, kept for the life of the process.
     */
    public static synchronized ACache get(Context context, String cacheName) {
        File dir = new File(context.getCacheDir(), cacheName);
        ACache cache = INSTANCES.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            INSTANCES.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    public void put(String key, String value) {
        write(key, 0, value);
    }

    /**
     * The value expires saveTime seconds from now.
     */
    public void put(String key, String value, int saveTime) {
        write(key, System.currentTimeMillis() + saveTime * 1000L, value);
    }

    /**
     * Null when the key is missing, expired or unreadable; an expired entry is deleted.
     */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        String content;
        try {
            content = new String(readAll(file), UTF_8);
        } catch (IOException e) {
            return null;
        }
        int split = content.indexOf('\n');
        if (split < 0) {
            return null;
        }
        long expireAt;
        try {
            expireAt = Long.parseLong(content.substring(0, split));
        } catch (NumberFormatException e) {
            return null;
        }
        if (expireAt != 0 && System.currentTimeMillis() > expireAt) {
            file.delete();
            return null;
        }
        return content.substring(split + 1);
    }

    public synchronized boolean remove(String key) {
        return fileOf(key).delete();
    }

    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private synchronized void write(String key, long expireAt, String value) {
        // A null value removes the key, so getAsString then returns null.
        if (value == null) {
            remove(key);
            return;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(key));
            out.write((expireAt + "\n" + value).getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private File fileOf(String key) {
        return new File(dir, MD5Util.getMD5(key));
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
