/*
 * Background worker that produces blurred bitmaps and posts them on the default EventBus. An
 * Intent with the load action downloads the image with Picasso, shrinks it to a third of its size,
 * blurs it and posts a BlurImageEvent that carries the URL. Any other Intent is read for a
 * drawable resource id under KEY_ORIGINAL_IMAGE; that drawable is decoded at a quarter of its
 * size, blurred, and posted as a bare Bitmap. Subscribers must therefore listen for both
 * BlurImageEvent and Bitmap. blur uses the RenderScript blur intrinsic and changes the bitmap it
 * is given.
 */
package com.welmedor.android.guidebase.search.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.welmedor.android.guidebase.search.events.BlurImageEvent;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * An {@link IntentService} subclass that loads an image, blurs it and posts the result
 * on the {@link EventBus}.
 */
public class ImageBlurIntentService extends IntentService {
    private static final String ACTION_LOAD_AND_BLUR_BITMAP_FROM_URL = "com.welmedor.android.guidebase.main.guidelocations.service.action.load_blur_image_url";
    private static final String EXTRA_PARAM_IMAGE_URL = "com.welmedor.android.guidebase.main.guidelocations.service.param.image.url";

    /**
     * Extra key for the resource-id route, which callers use on an Intent that has no load action.
     */
    public static final String KEY_ORIGINAL_IMAGE = "key_original_image";

    public ImageBlurIntentService() {
        super("ImageBlurIntentService");
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public ImageBlurIntentService(String name) {
        super(name);
    }

    /**
     * Starts this service to load the image from the given url and blur it. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionLoadAndBlurImage(Context context, String imageUrl) {
        Intent intent = new Intent(context, ImageBlurIntentService.class);
        intent.setAction(ACTION_LOAD_AND_BLUR_BITMAP_FROM_URL);
        intent.putExtra(EXTRA_PARAM_IMAGE_URL, imageUrl);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_AND_BLUR_BITMAP_FROM_URL.equals(action)) {
                try {
                    final String imageUrl = intent.getStringExtra(EXTRA_PARAM_IMAGE_URL);
                    Bitmap bitmapFromUrl = Picasso.with(this).load("http://" + imageUrl).get();
                    if (bitmapFromUrl != null) {
                        // Integer division by 3 shrinks both sides, so a 900x600 image becomes
                        // 300x200 and the blur has fewer pixels to process.
                        bitmapFromUrl = Bitmap.createScaledBitmap(bitmapFromUrl, bitmapFromUrl
                                .getWidth() / 3, bitmapFromUrl.getHeight() / 3, false);
                        EventBus.getDefault().post(new BlurImageEvent(blur(20, bitmapFromUrl), imageUrl));
                    }
                } catch (IOException e) {
                }
            } else {
                final int mResourceId = intent.getIntExtra(KEY_ORIGINAL_IMAGE, 0);
                // Resource ids are never 0, so 0 (the default) means no image was requested.
                if (mResourceId != 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 4 decodes at a quarter of the width and height, so a
                    // 1200x800 drawable becomes 300x200.
                    options.inSampleSize = 4;
                    Bitmap mOriginalBitmap = BitmapFactory.decodeResource(getResources(), mResourceId, options);
                    EventBus.getDefault().post(blur(20, mOriginalBitmap));
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap blur(int radius, Bitmap bitmapOriginal) {
        // Below API 17 the bitmap is returned unchanged, without any blur.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            RenderScript rs = RenderScript.create(this);

            Allocation input = Allocation.createFromBitmap(rs, bitmapOriginal);
            Allocation output = Allocation.createTyped(rs, input.getType());
            // U8_4 handles four 8-bit channels per pixel, which matches ARGB_8888 bitmaps. The
            // intrinsic accepts radii greater than 0 and up to 25, and the caller uses 20.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(radius);
            script.setInput(input);
            script.forEach(output);
            // The blurred pixels are written back into the input bitmap, so the caller's bitmap is
            // changed in place and is also the return value.
            output.copyTo(bitmapOriginal);
        }
        return bitmapOriginal;
    }
}
