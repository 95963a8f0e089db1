package com.pritario.app.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pritario.app.utils.Logger;

import java.io.InputStream;

/* Picks an image from the gallery or the camera and decodes the result */
public class ImagePicker {

    /* A chooser of the gallery, plus the camera unless onlyGallery */
    public static void pickImage(Activity activity, String title, int requestCode, boolean onlyGallery) {
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        Intent chooser = Intent.createChooser(pick, title);
        if (!onlyGallery) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        activity.startActivityForResult(chooser, requestCode);
    }

    /* The picked image (data.getData()) or the camera's thumbnail ("data" extra); null otherwise */
    public static Bitmap getImageFromResult(Context context, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        try {
            if (data.getData() != null) {
                InputStream in = context.getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            }
            Bundle extras = data.getExtras();
            return extras == null ? null : (Bitmap) extras.get("data");
        } catch (Exception e) {
            Logger.e("ImagePicker", e.getMessage());
            return null;
        }
    }
}
