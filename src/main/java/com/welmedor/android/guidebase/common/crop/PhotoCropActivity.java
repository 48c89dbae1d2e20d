/*
 * Loads the image path from the intent and hands it to CropImageView with an aspect ratio and
 * frame shape picked by the crop type. On done it saves the cropped bitmap through Storage and
 * returns the saved path. A failed decode or a cancel ends with RESULT_CANCELED. A failed save
 * shows a toast and keeps the screen open.
 */
package com.welmedor.android.guidebase.common.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.common.utils.Toaster;
import com.welmedor.android.guidebase.common.utils.storage.Storage;

// Crops the image at "key_original_image_path" and returns the saved crop as "key_cropped_image_path".
// Crop type 4 (profile photos) is a square with a round preview; otherwise a 4:3 landscape frame.
public class PhotoCropActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_ORIGINAL_IMAGE_PATH = "key_original_image_path";
    public static final String KEY_CROP_TYPE = "key_crop_type";
    public static final String KEY_CROPPED_IMAGE_PATH = "key_cropped_image_path";
    public static final int CROP_TYPE_PROFILE = 4;
    private static final int MAX_IMAGE_SIZE = 1600;

    private CropImageView mCropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);
        mCropImageView = (CropImageView) findViewById(R.id.crop_image);
        findViewById(R.id.crop_done).setOnClickListener(this);
        findViewById(R.id.crop_cancel).setOnClickListener(this);

        // Finishing before setImage when decoding yields null keeps the view from ever receiving a
        // missing bitmap.
        Bitmap bitmap = decode(getIntent().getStringExtra(KEY_ORIGINAL_IMAGE_PATH));
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        boolean profile = getIntent().getIntExtra(KEY_CROP_TYPE, 0) == CROP_TYPE_PROFILE;
        mCropImageView.setImage(bitmap, profile ? 1f : 4f / 3f, profile);
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits 1600: a 4000 px side goes 1, then 2
        // (2000), then 4 (1000), so it decodes at a quarter of its size.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.crop_done) {
            // The timestamp in the file name gives each save its own file.
            String path = Storage.getInstance(this).saveBitmap(mCropImageView.getCroppedBitmap(),
                    "crop_" + System.currentTimeMillis() + ".jpg");
            if (path == null) {
                Toaster.doToast(this, R.string.common_crop_failed);
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(KEY_CROPPED_IMAGE_PATH, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
