/*
 * Small working replacement for droidninja filepicker's FilePickerBuilder (not served here): it
 * hands on to Android's own picker. pickPhoto/pickFile start the stand-in FilePickerActivity for
 * the caller's request code; that activity opens ACTION_GET_CONTENT (image/* or any type, several
 * items when maxCount > 1) and answers RESULT_OK with the picked files' local paths in the extra
 * FilePickerConst.KEY_SELECTED_MEDIA or KEY_SELECTED_DOCS, as the caller reads them. The other
 * settings (theme, title, video, camera, gifs, folder view, select-all, tabs, orientation) are
 * accepted and left to the system picker.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import droidninja.filepicker.utils.Orientation;

public class FilePickerBuilder {
    private int maxCount = 9;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enable) {
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean enable) {
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enable) {
        return this;
    }

    public FilePickerBuilder showGifs(boolean show) {
        return this;
    }

    public FilePickerBuilder showFolderView(boolean show) {
        return this;
    }

    public FilePickerBuilder enableSelectAll(boolean enable) {
        return this;
    }

    public FilePickerBuilder enableDocSupport(boolean enable) {
        return this;
    }

    public FilePickerBuilder showTabLayout(boolean show) {
        return this;
    }

    public FilePickerBuilder withOrientation(Orientation orientation) {
        return this;
    }

    public void pickPhoto(Activity context, int requestCode) {
        start(context, requestCode, "image/*", FilePickerConst.KEY_SELECTED_MEDIA);
    }

    public void pickFile(Activity context, int requestCode) {
        start(context, requestCode, "*/*", FilePickerConst.KEY_SELECTED_DOCS);
    }

    private void start(Activity context, int requestCode, String type, String resultKey) {
        Intent intent = new Intent(context, FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_TYPE, type)
                .putExtra(FilePickerActivity.EXTRA_MULTIPLE, maxCount > 1)
                .putExtra(FilePickerActivity.EXTRA_RESULT_KEY, resultKey);
        context.startActivityForResult(intent, requestCode);
    }
}
