/*
 * Does all its work inside onCreate and finishes in that same call, so no content view is ever
 * set. decode reads the source twice through the ContentResolver. onCreate then crops, compresses
 * and reports the outcome on the result Intent. Any exception becomes Crop.RESULT_ERROR, including
 * the NullPointerException thrown when the output extra is absent.
 */
package com.selnelor.work.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for a crop library's screen, which can't be had. Crops the source image at once,
 * without a UI: with asSquare to the centred largest square, otherwise the whole image. The
 * result is written as JPEG to the output Uri.
 */
public class CropImageActivity extends Activity {
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Bitmap bitmap = decode(intent.getData());
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (intent.getBooleanExtra(Crop.EXTRA_SQUARE, false)) {
                int side = Math.min(w, h);
                // The offsets centre the square: a 1200x800 bitmap gives side 800, x =
                // (1200-800)/2 = 200 and y = 0.
                bitmap = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
            }
            // Only file Uris get their parent folders created; content Uris are left to their
            // provider.
            if ("file".equals(output.getScheme())) {
                new File(output.getPath()).getParentFile().mkdirs();
            }
            OutputStream out = getContentResolver().openOutputStream(output);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
        }
        finish();
    }

    /**
     * Decodes with a power-of-two sample size so that no side exceeds MAX_SIDE.
     */
    private Bitmap decode(Uri source) throws Exception {
        ContentResolver resolver = getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass only fills outWidth and outHeight. It consumes the stream, so a second
        // stream is opened for the real decode.
        InputStream in = resolver.openInputStream(source);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int sample = 1;
        // Doubles the sample until the longer side, divided with integer division, fits. For
        // 5000x3000, 5000/1 and 5000/2 exceed 2048, but 5000/4 = 1250 does not, so sample ends at
        // 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        in = resolver.openInputStream(source);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // A null from decodeStream becomes an exception, so onCreate reports RESULT_ERROR
            // instead of failing later on getWidth.
            if (bitmap == null) {
                throw new Exception("Cannot decode " + source);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
