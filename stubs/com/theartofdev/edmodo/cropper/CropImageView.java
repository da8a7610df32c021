/*
 * Stand-in for the image cropper library's CropImageView, which the registry does not serve: only
 * the guideline option that the app passes.
 */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    /**
     * The library's enum also has OFF and ON_TOUCH.
     */
    public enum Guidelines {
        ON
    }
}
