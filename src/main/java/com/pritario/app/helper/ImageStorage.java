/*
 * Saves and finds app files. Pictures go to getExternalFilesDir(Pictures)/<folder>, while
 * checkIfInternalFileExists looks only under the Music directory. saveToSDCardV9 copies into
 * app-specific storage and saveToSDCardV10 into a shared MediaStore entry. Both pick Music when
 * folder is "audio" and Pictures otherwise, through directory, and both stream the bytes with
 * copy. The save methods log failures and return "" or null instead of throwing.
 */
package com.pritario.app.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.annotation.RequiresApi;

import com.pritario.app.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * App files: pictures under getExternalFilesDir(Pictures)/<folder>, chat audio under
 * getExternalFilesDir(Music)/<audio_sent|audio_receive> (where ConversationActivity looks).
 */
public class ImageStorage {

    private static final String TAG = "ImageStorage";
    private final Context context;

    public ImageStorage(Context context) {
        this.context = context;
    }

    /* Writes the bitmap as JPEG; the file's path, or "" on failure */
    public String saveImageInStorage(Bitmap bitmap, String folder, String fileName) {
        try {
            // getExternalFilesDir can return null when storage is unavailable, and new File then
            // treats folder as a relative path.
            File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), folder);
            dir.mkdirs();
            File file = new File(dir, fileName);
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 keeps full detail at the cost of file size, and an existing file with
            // the same name is replaced.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            // Failure here is the empty string, not null as in the other save methods.
            return "";
        }
    }

    public boolean checkIfInternalFileExists(String folder, String fileName) {
        // The Music directory is fixed whatever folder is passed. A null directory, meaning
        // storage is unavailable, counts as not found.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        return dir != null && new File(new File(dir, folder), fileName).exists();
    }

    /* The last path segment of a URL */
    public String getFileName(String url) {
        // For example, "a/b/voice.m4a" gives "voice.m4a". With no slash, lastIndexOf gives -1 and
        // the whole string comes back.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public File getExtCacheDir() {
        return context.getExternalCacheDir();
    }

    public String getMimeType(String path) {
        // The extension is the text after the last dot, for example "mp3" for "clip.mp3". An
        // extension the map does not know yields null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
    }

    /* Before Android 10: a copy in getExternalFilesDir(<type of folder>)/<from>; null on failure */
    public File saveToSDCardV9(File file, String from, String fileName, String folder) {
        try {
            // folder picks Music or Pictures, and from names the subfolder. For example, folder
            // "audio" with from "audio_sent" gives <files>/Music/audio_sent.
            File dir = new File(context.getExternalFilesDir(directory(folder)), from);
            dir.mkdirs();
            File saved = new File(dir, fileName);
            copy(new FileInputStream(file), new FileOutputStream(saved));
            return saved;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            return null;
        }
    }

    /* Android 10 and later: a MediaStore entry under <type of folder>/<from>; null on failure */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public Uri saveToSDCardV10(File file, String from, String fileName, String folder, String mimeType) {
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // A relative path such as "Music/audio_sent" places the entry in shared storage
            // without using a file path.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory(folder) + File.separator + from);
            // Only "audio" goes to the audio collection. Every other folder name goes to images,
            // the same split that directory makes.
            Uri collection = folder.equals("audio") ? MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    : MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            Uri uri = resolver.insert(collection, values);
            // insert returns null when the provider refuses the row. No copy happens then, and the
            // null is returned as the failure result.
            if (uri != null) {
                copy(new FileInputStream(file), resolver.openOutputStream(uri));
            }
            return uri;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            return null;
        }
    }

    private static String directory(String folder) {
        return folder.equals("audio") ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_PICTURES;
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        // read returns -1 only at the end of the stream, and each pass writes only the bytes
        // actually read, so a short read never writes stale buffer data.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Both streams are closed here, so callers pass freshly opened streams and do not close
        // them themselves.
        in.close();
        out.close();
    }
}
