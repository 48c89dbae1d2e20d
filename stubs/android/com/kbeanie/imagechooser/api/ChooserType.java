// Stand-in for kbeanie image-chooser's ChooserType (not served on Maven Central): the chooser kinds, also their request codes.
package com.kbeanie.imagechooser.api;

public final class ChooserType {
    public static final int REQUEST_PICK_PICTURE = 291;
    public static final int REQUEST_CAPTURE_PICTURE = 294;

    private ChooserType() {
    }
}
