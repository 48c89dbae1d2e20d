// Stand-in for kbeanie image-chooser's ChosenImage (not served on Maven Central): the file an image was resolved to.
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    private final String mFilePathOriginal;

    ChosenImage(String filePathOriginal) {
        mFilePathOriginal = filePathOriginal;
    }

    public String getFilePathOriginal() {
        return mFilePathOriginal;
    }

    @Override
    public String toString() {
        return "ChosenImage{filePathOriginal=" + mFilePathOriginal + "}";
    }
}
