/*
 * Task that takes a cached config file out of storage. If the named file exists, its text and
 * last-modified date are wrapped in a CachedConfig, which is stored in the shared AtomicReference,
 * and the file is deleted. If reset is set, a file with the same name is then created empty. Disk
 * writes are allowed on the calling thread while this runs, and the previous StrictMode policy is
 * restored afterwards.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

final class ReadCacheFileTask extends ApptimizeTask
{
    final Context ctx;
    final String filename;
    final AtomicReference result;
    final boolean reset;
    private static final String[] strings;


    ReadCacheFileTask(final Context ctx, final String filename, final AtomicReference result, final boolean reset)
    {
        super();
        this.ctx = ctx;
        this.filename = filename;
        this.result = result;
        this.reset = reset;
    }


    @Override
    public void run()
    {
        // allowThreadDiskWrites returns the old policy, which the finally block puts back even
        // when reading the file throws.
        final StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try
        {
            final File file = CacheFiles.getFile(this.ctx, this.filename);
            if (file.isFile())
            {
                final String contents = DeviceIds.readFile(file);
                // The result is set before the delete, so the caller still gets the contents if
                // deletion fails; when no file exists, the reference is left unchanged.
                this.result.set(new CachedConfig(ProcessNames.toDate(file.lastModified()), contents, null));
                file.delete();
                Logger.debugScoped(CacheFiles.TAG, ReadCacheFileTask.strings[1] + file.getAbsolutePath());
            }
            if (this.reset) {
                try {
                    // createNewFile leaves an existing file untouched, for example when the delete
                    // failed, and any exception here is swallowed so that reset never makes the
                    // task fail.
                    file.createNewFile();
                    Logger.debugScoped(CacheFiles.TAG, ReadCacheFileTask.strings[0] + file.getAbsolutePath());
                }
                catch (Exception ex) {}
            }
        }
        finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    static
    {
        // Decodes the obfuscated string constants.
        final String[] decoded = new String[2];
        final String[] encoded = { "", "" };
        for (int i = 0; i < encoded.length; i++)
        {
            final char[] chars = encoded[i].toCharArray();
            int index = 0;
            while (index < chars.length)
            {
                final int key;
                switch (index % 5)
                {
                    case 0:
                        key = 98;
                        break;
                    case 1:
                        key = 108;
                        break;
                    case 2:
                        key = 122;
                        break;
                    case 3:
                        key = 121;
                        break;
                    default:
                        key = 18;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[i] = new String(chars).intern();
        }
        strings = decoded;
    }
}
