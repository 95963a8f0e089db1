package com.pritario.app.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.pritario.app.utils.Logger;

import java.io.InputStream;

/* Decodes the image of a Uri (or of filePath when no Uri is given), scaled down to at most 1024 px a side; null on failure */
public class BitmapCompression extends AsyncTask<Void, Void, Bitmap> {

    private static final int MAX_SIDE = 1024;
    Context context;
    Uri uri;
    String filePath;

    public BitmapCompression(Context context, Uri uri, String filePath) {
        this.context = context;
        this.uri = uri;
        this.filePath = filePath;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            options.inSampleSize = sampleSize(options, MAX_SIDE);
            options.inJustDecodeBounds = false;
            return decode(options);
        } catch (Exception e) {
            Logger.e("BitmapCompression", e.getMessage());
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws Exception {
        if (uri == null) {
            return BitmapFactory.decodeFile(filePath, options);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    /* The power of two that brings the larger side down to maxSide or less */
    static int sampleSize(BitmapFactory.Options options, int maxSide) {
        int size = 1;
        while (Math.max(options.outWidth, options.outHeight) / size > maxSide) {
            size *= 2;
        }
        return size;
    }
}
