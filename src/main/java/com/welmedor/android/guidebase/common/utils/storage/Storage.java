/*
 * Keeps one process-wide directory named guidebase under the path
 * AndroidStorage.EXTERNAL_APPLICATION reports, or the cache directory when that path is null or
 * empty, and writes JPEG bitmaps into it. getInstance builds the single instance on its first
 * call, so the Context passed then fixes the directory for the rest of the process and later
 * Context arguments are ignored. rm and saveBitmap both act on that same directory.
 */
package com.welmedor.android.guidebase.common.utils.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Storage {
    public static final String STORAGE_NAME = "guidebase";
    private static Storage sInstance;
    private final File mStorageFileDir;


    private Storage(Context context) {
        String mPath = AndroidStorage.EXTERNAL_APPLICATION.getPath(context);

        if (!TextUtils.isEmpty(mPath)) {
            mStorageFileDir = new File(mPath, STORAGE_NAME);
        }
        else {
            mStorageFileDir = context.getCacheDir();
        }

        // The directory is created up front, so saveBitmap can open files in it without checking
        // first.
        if (!mStorageFileDir.exists()) {
            mStorageFileDir.mkdirs();
        }
    }

    public static synchronized Storage getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Storage(context);
        }
        return sInstance;
    }

    public boolean fileExists(File file) {
        if (file != null && file.exists()) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Deletes only direct children; File.delete returns false for a non-empty subdirectory, which
     * is then left in place.
     */
    public void rm() {
        File[] files = mStorageFileDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public File getDir() {
        return mStorageFileDir;
    }

    /**
     * Returns the file's absolute path, or null when opening or writing the stream throws; quality
     * is 90 on a 0–100 scale, and the name is used as given, with no extension added.
     */
    public String saveBitmap(Bitmap bitmap, String bitmapName) {
        FileOutputStream fos;
        String path = null;

        try {
            File file = new File(mStorageFileDir, bitmapName);

            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            path = file.getAbsolutePath();
        }
        catch (FileNotFoundException e) {
            // error saving
        }
        catch (IOException e) {
            // error saving
        }

        return path;
    }
}
