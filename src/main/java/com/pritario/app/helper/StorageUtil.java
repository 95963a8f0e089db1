package com.pritario.app.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/* A readable file path for a picked Uri */
public class StorageUtil {

    Context context;

    public StorageUtil(Context context) {
        this.context = context;
    }

    /**
     * file: Uris give their path; content: Uris the media store's file path when it is readable,
     * otherwise a copy in the cache directory (documents have no file path of their own).
     */
    public String getRealPath(Context context, Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception ignored) {
            // no _data column for this provider
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + (extension == null ? "" : "." + extension));
        InputStream in = context.getContentResolver().openInputStream(uri);
        FileOutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
        return file.getAbsolutePath();
    }
}
