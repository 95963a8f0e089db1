/*
 * Runs on an AsyncTask thread. It first reads only the image bounds, picks a power-of-two sample
 * size with BitmapCompression.sampleSize, then decodes at that size and writes a JPEG at quality
 * 80 into the internal cache. If the file cannot be decoded or any step throws, it hands back the
 * input path unchanged.
 */
package com.pritario.app.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.pritario.app.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;

/* Shrinks the image at the given path to a JPEG in the cache; the result is the new path (the old one on failure) */
public class ImageCompression extends AsyncTask<String, Void, String> {

    private static final int MAX_SIDE = 1024;
    Context context;

    public ImageCompression(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... paths) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(paths[0], options);
            // For example, a 4000×3000 image gets 4, since 4000/4 = 1000 ≤ 1024, so the bitmap is
            // decoded at 1000×750.
            options.inSampleSize = BitmapCompression.sampleSize(options, MAX_SIDE);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(paths[0], options);
            // decodeFile returns null for a file it cannot read as an image.
            if (bitmap == null) {
                return paths[0];
            }
            // getCacheDir is internal storage, so the system may clear this file when space runs
            // low.
            File file = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.e("ImageCompression", e.getMessage());
            return paths[0];
        }
    }
}
