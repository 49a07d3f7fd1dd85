/*
 * Helpers for preparing a picked image for upload. handleSamplingAndRotationBitmap first reads
 * only the image bounds, then decodes at a power-of-two sample size, and for file URIs turns the
 * result upright from its EXIF orientation. createFileFromBitmap then writes a bitmap as JPEG to a
 * new temp file in the app cache. No state is shared between the two, so they can be called in
 * either order.
 */
package com.norrador.ggtalk.more.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers for the profile picture: scale a picked image down, turn it upright, and write a
 * bitmap to a JPEG file in the cache folder.
 */
public class MediaUtils {

    /**
     * The decode loop keeps halving while either side would still be at least this size after one
     * more halving.
     */
    private static final int MAX_SIZE = 1024;

    public static File createFileFromBitmap(Context context, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("no bitmap");
        }
        // createTempFile adds a unique part between IMG_ and .jpg, so repeated calls never
        // overwrite an earlier file.
        File file = File.createTempFile("IMG_", ".jpg", context.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG at quality 80, and the finally block closes the stream even when compress
            // throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return file;
    }

    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();

        options.inSampleSize = 1;
        // Example: a 4000x3000 image gives 4000/2=2000, which is at least 1024, so the sample size
        // becomes 2; then 4000/4=1000 and 3000/4=750 are both under 1024, so the loop stops and
        // the image decodes at 2000x1500.
        while (options.outWidth / (options.inSampleSize * 2) >= MAX_SIZE || options.outHeight / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        // A fresh stream is needed, since the bounds pass consumed the first one.
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        // ExifInterface is built from a file path here, so content URIs and failed decodes return
        // the bitmap without any rotation.
        if (bitmap == null || uri.getPath() == null || !"file".equals(uri.getScheme())) {
            return bitmap;
        }

        int orientation = new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three plain rotations are handled, and flipped or transposed orientations map
        // to 0, which leaves the bitmap unchanged.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering is on so the rotated pixels are smoothed, and the rotation swaps width and
        // height for 90 and 270.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
