/*
 * A process-wide singleton that saves images into folders under the external cache directory. It
 * keeps the application context rather than the one passed in, so holding the instance does not
 * keep an activity alive.
 */
package com.pritario.app.external;

import android.content.Context;
import android.graphics.Bitmap;

import com.pritario.app.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;

/* The app's external cache: camera targets and images about to be uploaded */
public class StorageManager {

    private static StorageManager instance;
    private final Context context;

    private StorageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized StorageManager getInstance(Context context) {
        if (instance == null) {
            instance = new StorageManager(context);
        }
        return instance;
    }

    public File getExtCachesDir() {
        // getExternalCacheDir returns null when external storage is unavailable.
        return context.getExternalCacheDir();
    }

    /* Writes the bitmap as JPEG to <external cache>/<folder>/<fileName>; null on failure */
    public File saveImageInStorage(Bitmap bitmap, String fileName, String folder) {
        try {
            // With a null cache directory, new File treats folder as a plain relative path.
            File dir = new File(getExtCachesDir(), folder);
            // The result of mkdirs is ignored: a folder that already exists is fine, and a real
            // failure surfaces when the stream opens and lands in the catch.
            dir.mkdirs();
            File file = new File(dir, fileName);
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality is 90 of 100, and an existing file with the same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file;
        } catch (Exception e) {
            Logger.e("StorageManager", e.getMessage());
            return null;
        }
    }
}
