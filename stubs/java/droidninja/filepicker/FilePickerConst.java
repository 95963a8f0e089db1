/* Small working replacement for droidninja filepicker's FilePickerConst (not served here): result extra keys. */
package droidninja.filepicker;

public class FilePickerConst {
    /** ArrayList<String> of local file paths of the picked images (pickPhoto). */
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";
    /** ArrayList<String> of local file paths of the picked documents (pickFile). */
    public static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";

    private FilePickerConst() {
    }
}
