/*
 * Checks storage state, deletes files and shrinks images into JPEG files. compressFile decodes
 * twice: first only to read the size, then at a power-of-two sample size chosen from that size.
 */
package com.fenmetix.libopensdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
    private static final int MAX_SIDE = 1280;

    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /**
     * Scales the image down to at most 1280 px on its longer side and writes it as JPEG to destPath.
     */
    public static File compressFile(String srcPath, String destPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call fills only outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(srcPath, options);
        options.inSampleSize = 1;
        // The sample size doubles until the longer side fits. For 4000x3000, 4000 and then 2000
        // are above 1280, so the size stops at 4 and the decode is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        // A file that cannot be decoded gives a null bitmap here, and the caller gets an
        // IOException instead of an empty output file.
        if (bitmap == null) {
            throw new IOException("not an image: " + srcPath);
        }
        File dest = new File(destPath);
        // try-with-resources closes the stream even if compress throws.
        try (OutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return dest;
    }
}
