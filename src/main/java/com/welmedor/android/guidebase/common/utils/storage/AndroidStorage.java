package com.welmedor.android.guidebase.common.utils.storage;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;

import java.io.File;

public enum AndroidStorage {
    // Application's internal files directory
    INTERNAL_APPLICATION,
    // Root of external storage
    EXTERNAL_ROOT,
    // Application's files directory on external storage
    EXTERNAL_APPLICATION;

    /**
     * Returns null only when context is null; otherwise every storage type yields a path.
     */
    @Nullable
    public String getPath(Context context) {
        if (context != null) {
            switch (this) {
                case INTERNAL_APPLICATION:
                    return context.getFilesDir().getPath();
                case EXTERNAL_ROOT:
                    return Environment.getExternalStorageDirectory().getPath();
                case EXTERNAL_APPLICATION:
                    // Without mounted, writable external storage this resolves to the internal
                    // files directory, so callers of EXTERNAL_APPLICATION may get an internal
                    // path.
                    if (!isExternalWritable()) {
                        return context.getFilesDir().getPath();
                    } else if (context.getExternalFilesDir(null) != null) {
                        return context.getExternalFilesDir(null).getPath();
                    }
                    // Falls back to internal files when no external files directory is available
                    return context.getFilesDir().getPath();
            }
        }

        return null;
    }

    // Returns the given subdirectory of this storage, creating it if missing
    public File getDirectory(Context context, String directory) {
        File file = new File(getPath(context), directory);
        // The result of mkdirs is not checked, so the returned directory may not exist if creation
        // fails.
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    // Determines if external storage is available and has a state of MEDIA_MOUNTED or
    // MEDIA_MOUNTED_READ_ONLY.
    public static boolean isExternalReadable() {
        String externalStorageState = Environment.getExternalStorageState();

        return (externalStorageState.equals(Environment.MEDIA_MOUNTED) ||
                externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY));
    }

    // Determines if external storage is available to write to and has a state of MEDIA_MOUNTED.
    public static boolean isExternalWritable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
