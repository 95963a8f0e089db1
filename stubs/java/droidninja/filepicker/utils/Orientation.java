/* Small working replacement for droidninja filepicker's Orientation (not served here): the system picker keeps its own orientation. */
package droidninja.filepicker.utils;

public enum Orientation {
    UNSPECIFIED
}
