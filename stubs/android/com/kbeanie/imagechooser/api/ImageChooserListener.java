// Stand-in for kbeanie image-chooser's ImageChooserListener (not served on Maven Central): the chooser's result.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
