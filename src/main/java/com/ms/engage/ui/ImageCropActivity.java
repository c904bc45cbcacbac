/*
 * Crops an image for the caller. The image is decoded down to screen size, turned upright from its
 * EXIF orientation and shown in a CropLayout, and the crop is written as a JPEG in the temp
 * documents folder. Setup runs in callOnCreate, called from onCreate when PushService is already
 * running or later from onServiceStartCompleted. It needs _instance set first, because the button
 * listeners, temp folder lookup and finish transition all read it. Each finish here goes through
 * finishWithResult, and buildResultIntent reads the shared imagePath, so the crop listener updates
 * that field before building the result.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.takusemba.cropme.CropLayout;
import com.takusemba.cropme.OnCropListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Lets the user crop the image whose file path arrives in the "imagePath" extra. The result intent
 * carries the cropped image's path (that path when there is no crop), its file name, and its byte
 * length as a string.
 */
public class ImageCropActivity extends EngageBaseActivity {
    /**
     * Result code used for a cancel; 0 is the same value as Activity.RESULT_CANCELED.
     */
    public static final int resultCanceled = 0;
    /**
     * Set in onCreate before callOnCreate runs; it serves as click listener and as the Context for
     * file and transition helpers.
     */
    protected WeakReference<ImageCropActivity> _instance;
    private CropLayout cropLayout;
    /**
     * Starts as the path from the extra and is replaced by the cropped file's path only after a
     * successful JPEG write.
     */
    private String imagePath;

    private void callOnCreate() {
        final var bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("imagePath")) {
            imagePath = bundle.getString("imagePath", "");
        }

        // A missing or empty path cancels with no result data, before any view is touched.
        if (imagePath == null || imagePath.length() == 0) {
            finishWithResult(resultCanceled, null);
            return;
        }

        cropLayout = findViewById(R.id.CropImageView);
        // The activity itself is the listener for both buttons; onClick tells them apart by view
        // id.
        findViewById(R.id.btnCancel).setOnClickListener(_instance.get());
        findViewById(R.id.btnDone).setOnClickListener(_instance.get());

        try {
            // A null bitmap means memory ran out, so the caller gets RESULT_OK with the original,
            // uncropped path.
            final var imgBit = compressImage();
            if (imgBit != null) {
                cropLayout.setBitmap(imgBit);
            } else {
                finishWithResult(Activity.RESULT_OK, buildResultIntent());
            }
        } catch (final Exception e) {
            e.printStackTrace();
            finishWithResult(Activity.RESULT_OK, buildResultIntent());
        }

        cropLayout.addOnCropListener(new OnCropListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // The cropped image is written to a new file, whose path the result carries.
                final File cropped = createTempFile();
                // The stream is closed by try-with-resources, and imagePath changes only if
                // compress reports success, so a failed write still returns the original path.
                try (final var out = new FileOutputStream(cropped)) {
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
                        imagePath = cropped.getAbsolutePath();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
                finishWithResult(Activity.RESULT_OK, buildResultIntent());
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // A failed crop is not reported as a cancel; the original image comes back with
                // RESULT_OK.
                finishWithResult(Activity.RESULT_OK, buildResultIntent());
            }
        });
    }

    /**
     * Decodes imagePath to fit the screen, applies the EXIF rotation and returns a new ARGB_8888
     * bitmap. Returns null when memory runs out at any of its three allocations.
     */
    private Bitmap compressImage() {

        Log.d("ImageCropActivity", "compressImage() Begin");

        final var options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(imagePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        final var metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final float maxHeight = metrics.heightPixels;
        final float maxWidth = metrics.widthPixels;

        final float imgRatio = (float) actualWidth / actualHeight;
        final float maxRatio = maxWidth / maxHeight;

        // Only images larger than the screen shrink, keeping their aspect ratio: a 4000x3000 image
        // on a 1080x1920 screen has ratio 1.33 > 0.5625, so the height becomes 1080 / 4000 * 3000
        // = 810 and the width 1080.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                //adjust width according to maxHeight
                actualWidth = (int) (maxHeight / actualHeight * actualWidth);
                actualHeight = (int) maxHeight;

            } else if (imgRatio > maxRatio) {
                //adjust height according to maxWidth
                actualHeight = (int) (maxWidth / actualWidth * actualHeight);
                actualWidth = (int) maxWidth;

            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

        //load filtered and compress image
        options.inSampleSize = FileUtility.calculateInSampleSize(options, actualWidth, actualHeight);
        // The second decode loads real pixels, reduced by the sample size computed against the
        // target size above.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer for the decoder.
        options.inTempStorage = new byte[16 * 1024];

        Bitmap bmulti = null;

        try {
            bmulti = BitmapFactory.decodeFile(imagePath, options);

        } catch (final OutOfMemoryError exception) {
            exception.printStackTrace();
            return null;

        }

        Bitmap scaledBitmap;

        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (final OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

        // After the full decode, outWidth and outHeight hold the sampled size; with a sample size
        // of 4 on a 4000-wide image, ratioX = 1080 / 1000 = 1.08.
        final float ratioX = actualWidth / (float) options.outWidth;

        final float ratioY = actualHeight / (float) options.outHeight;

        final float middleX = actualWidth / 2.0f;

        final float middleY = actualHeight / 2.0f;

        final Matrix scaleMatrix = new Matrix();
        // Scaling about the target's centre while drawing the bitmap centred on that point makes
        // the scaled image cover the target exactly.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        final Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmulti, middleX - bmulti.getWidth() / 2, middleY - bmulti.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        try {
            final ExifInterface exif = new ExifInterface(imagePath);
            final int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("EXIF", "Exif: " + orientation);
            final var matrix = new Matrix();
            // EXIF codes 6, 3 and 8 mean rotate 90, 180 and 270 degrees clockwise; any other value
            // leaves the matrix as identity.
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            try {
                // A 90 or 270 degree rotation swaps the output's width and height.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (final OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }

        } catch (final IOException e) {
            // Unreadable EXIF data keeps the scaled bitmap unrotated.
            e.printStackTrace();
        }

        Log.d("ImageCropActivity", "compressImage() End");

        return scaledBitmap;
    }

    /**
     * Returns null when imagePath is empty. imageSize is File.length as a string, which is 0 for a
     * missing file.
     */
    final Intent buildResultIntent() {
        Intent intent = null;

        if (imagePath != null && !imagePath.isEmpty()) {
            final var fObj = new File(imagePath);
            intent = new Intent();
            intent.putExtra("imagePath", fObj.getAbsolutePath());
            intent.putExtra("imageName", fObj.getName());
            intent.putExtra("imageSize", fObj.length() + "");
        }
        return intent;
    }

    final void finishWithResult(final int result, final Intent data) {
        isActivityPerformed = true;
        // A null data intent sets only the result code.
        if (data != null)
            setResult(result, data);
        else
            setResult(result);

        finish();
        UiUtility.endActivityTransitionToBottom(_instance.get());
    }

    protected File createTempFile() {
        return new File(FileUtility.getTempDocsFolder(_instance.get()), FileUtility.getAttachmentFileName(1));
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btnDone) {
            // Taps on Done are ignored while the image lies off the crop frame; the result arrives
            // in the OnCropListener.
            if (!cropLayout.isOffFrame())
                cropLayout.crop();
        } else if (v.getId() == R.id.btnCancel) {
            finishWithResult(0, null);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d("ImageCropActivity", "onCreate() BEGIN");

        // A window feature has to be requested before content is set, so this comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_crop);

        _instance = new WeakReference<>(this);

        // If the service is not yet running, setup waits for onServiceStartCompleted.
        if (PushService.isRunning)
            callOnCreate();

        Log.d("ImageCropActivity", "onCreate() End");
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d("ImageCropActivity", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        callOnCreate();
        Log.d("ImageCropActivity", "onServiceStartCompleted() : END ");
    }
}
