/*
 * Each URI's bytes live in one file named by the SHA-1 hex of the URI, under a subdirectory of the
 * cache directory. A file's modification time serves as its last-use time: get and markUsed
 * refresh it, and prune orders files by it. Every public method and prune synchronize on the
 * store, so reads, writes and pruning don't interleave.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

// File cache of image bytes in the app's cache directory, one file per URI; after each load the least recently used go past a size cap.
class ImageStore {
    /**
     * 20L << 20 is 20 × 1,048,576 = 20,971,520 bytes (20 MiB).
     */
    private static final long MAX_BYTES = 20L << 20;
    private final File dir;

    ImageStore(Context context) {
        dir = new File(context.getCacheDir(), ImageStore.class.getSimpleName());
    }

    synchronized byte[] get(URI uri) {
        File file = fileOf(uri);
        if (!file.isFile()) {
            return null;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            // Touching the file on a hit keeps it ahead of older files when prune runs.
            file.setLastModified(System.currentTimeMillis());
            return data;
        } catch (IOException e) {
            // A read failure is logged and treated as a miss, so the caller fetches the image
            // again.
            Logger.warningWithThrowable(ImageLoader.logTag, file.getPath(), e);
            return null;
        }
    }

    synchronized void put(URI uri, byte[] data) {
        File file = fileOf(uri);
        // The directory is made on first write; if that fails, the bytes are simply not cached.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.warning(ImageLoader.logTag, dir.getPath());
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Logger.warningWithThrowable(ImageLoader.logTag, file.getPath(), e);
            // Removes a partly written file so a later get can't return truncated bytes.
            file.delete();
        }
    }

    synchronized void markUsed(URI uri) {
        File file = fileOf(uri);
        if (file.isFile()) {
            file.setLastModified(System.currentTimeMillis());
        }
    }

    static void onLoadComplete(ImageStore store) {
        store.prune();
    }

    private synchronized void prune() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b to a sorts by descending modification time, newest first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
            // The running total only grows, so once it passes the cap, this file and every older
            // one are deleted; e.g. files of 15, 4 and 3 MiB keep the first two (19 MiB) and
            // delete the third (22 MiB).
            if (total > MAX_BYTES) {
                file.delete();
            }
        }
    }

    private File fileOf(URI uri) {
        try {
            // The hex SHA-1 digest gives every URI a 40-character file name.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(uri.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            // Used only when SHA-1 is unavailable; the string hash of the URI then names the file.
            return new File(dir, Integer.toHexString(uri.toString().hashCode()));
        }
    }
}
