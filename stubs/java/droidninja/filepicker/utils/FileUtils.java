/* Small working replacement for droidninja filepicker's FileUtils (not served here): decodes an image from a content or file Uri. */
package droidninja.filepicker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    private FileUtils() {
    }

    /** The image at uri, or null when it can't be read or decoded. */
    public static Bitmap decodeBitmap(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
