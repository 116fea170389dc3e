// Stand-in for the app's disk cache library; not the real library. A small file cache: one file
// per key, holding the expiry time (epoch millis, -1 = never) on the first line and the value after it.
package com.app.cache.disk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one file per key in the cache dir's DiskCache folder, named by the key's MD5 hex. get
 * hands out one shared instance per folder path. Entries that have expired or have an unreadable
 * first line are deleted when read.
 */
public class DiskCache {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Map<String, DiskCache> INSTANCES = new HashMap<String, DiskCache>();

    private final File dir;

    private DiskCache(File dir) {
        this.dir = dir;
    }

    public static DiskCache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "DiskCache");
        synchronized (INSTANCES) {
            String path = dir.getAbsolutePath();
            DiskCache cache = INSTANCES.get(path);
            if (cache == null) {
                dir.mkdirs();
                cache = new DiskCache(dir);
                INSTANCES.put(path, cache);
            }
            return cache;
        }
    }

    public void put(String key, String value) {
        write(key, -1L, value);
    }

    public void put(String key, String value, int saveTimeSeconds) {
        write(key, System.currentTimeMillis() + saveTimeSeconds * 1000L, value);
    }

    public synchronized String getAsString(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        String content;
        try {
            content = readAll(file);
        } catch (IOException e) {
            return null;
        }
        int newline = content.indexOf('\n');
        if (newline < 0) {
            return null;
        }
        long expiry;
        try {
            expiry = Long.parseLong(content.substring(0, newline).trim());
        } catch (NumberFormatException e) {
            file.delete();
            return null;
        }
        if (expiry != -1L && System.currentTimeMillis() > expiry) {
            file.delete();
            return null;
        }
        return content.substring(newline + 1);
    }

    public synchronized boolean remove(String key) {
        return fileFor(key).delete();
    }

    private synchronized void write(String key, long expiry, String value) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        byte[] bytes = (expiry + "\n" + (value == null ? "" : value)).getBytes(UTF_8);
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileFor(key));
            out.write(bytes);
        } catch (IOException e) {
            // a cache that cannot write simply misses later
        } finally {
            closeQuietly(out);
        }
    }

    private File fileFor(String key) {
        return new File(dir, md5Hex(key));
    }

    private static String readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, UTF_8);
        } finally {
            closeQuietly(in);
        }
    }

    private static String md5Hex(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
