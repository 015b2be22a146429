// Stand-in for the Android Image Cropper's CropImageView, which is not served: its guideline modes.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
