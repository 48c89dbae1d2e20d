// Replacement for kbeanie image-chooser's ImageChooserManager (not served on Maven Central): picks a gallery image or takes a camera picture, resolves it to a file.
package com.kbeanie.imagechooser.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private final Fragment mFragment;
    private final int mType;
    private final String mFolderName;
    private ImageChooserListener mListener;
    private String mFilePath;

    /**
     * The shouldCreateThumbnails argument is ignored here, so no thumbnails are ever made, whereas
     * the library creates thumbnail files when it is true.
     */
    public ImageChooserManager(Fragment fragment, int type, String folderName, boolean shouldCreateThumbnails) {
        mFragment = fragment;
        mType = type;
        mFolderName = folderName;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        mListener = listener;
    }

    public String choose() throws Exception {
        if (mType == ChooserType.REQUEST_PICK_PICTURE) {
            mFragment.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), mType);
            return null;
        }
        if (mType != ChooserType.REQUEST_CAPTURE_PICTURE) {
            throw new IllegalArgumentException("Unknown chooser type " + mType);
        }
        mFilePath = newImageFile().getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFilePath)));
        mFragment.startActivityForResult(intent, mType);
        return mFilePath;
    }

    public void reinitialize(String path) {
        mFilePath = path;
    }

    /**
     * The library processes the result on a background thread, but this stub copies the picked
     * image and calls the listener on the caller's thread before returning.
     */
    public void submit(int requestCode, Intent data) {
        if (requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
            if (mFilePath != null && new File(mFilePath).length() > 0) {
                mListener.onImageChosen(new ChosenImage(mFilePath));
            } else {
                mListener.onError("No picture was taken");
            }
            return;
        }
        if (data == null || data.getData() == null) {
            mListener.onError("No image was picked");
            return;
        }
        try {
            File file = newImageFile();
            InputStream in = getContext().getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            try {
                IOUtils.copy(in, out);
            } finally {
                IOUtils.closeQuietly(in);
                out.close();
            }
            mListener.onImageChosen(new ChosenImage(file.getAbsolutePath()));
        } catch (IOException e) {
            mListener.onError(e.getMessage());
        }
    }

    private Context getContext() {
        return mFragment.getActivity();
    }

    private File newImageFile() {
        File folder = getContext().getExternalFilesDir(mFolderName);
        folder.mkdirs();
        return new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
