/*
 * Tells whether the storage permissions for the running Android version are all granted, and shows
 * a modal OK/Cancel dialog that passes each choice to an OkayCancelCallback; what each button
 * leads to is up to that callback.
 */
package com.pritario.app.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.pritario.app.helper.OkayCancelCallback;

/* Storage permission sets and the dialog that leads to the app settings after a permanent denial */
public class PermissionsUtils {

    /* Android 10 and later only need read access */
    public static final String[] READ_STORAGE_PERMISSION = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Checked below Android 10, where write access is needed as well.
     */
    public static final String[] READ_WRITE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean checkStoragePermission(Context context) {
        // On API 28 both READ and WRITE must be granted; on API 29 and up only READ.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? READ_STORAGE_PERMISSION : READ_WRITE_PERMISSIONS;
        for (String permission : permissions) {
            // Returns at the first missing one, so true means every permission in the chosen set
            // is granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /* OK and Cancel hand a null object to the callback */
    public static void openPermissionDialog(Context context, final OkayCancelCallback callback, String message) {
        // Not cancelable, so back and outside taps do nothing and the dialog closes only through
        // OK or Cancel.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onOkayClicked(null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelClicked(null);
                    }
                })
                .show();
    }
}
