// Stand-in for the Android Image Cropper's CropImageView, which is not served: its guidelines mode.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    /**
     * Only ON; the library also has OFF and ON_TOUCH.
     */
    public enum Guidelines {
        ON
    }
}
