/*
 * Stand-in for the image cropper library's view (see CropImage): only the guidelines option that
 * the app passes.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
