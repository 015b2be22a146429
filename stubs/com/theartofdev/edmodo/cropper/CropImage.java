// Stand-in for the Android Image Cropper's CropImage, which is not served: starts the crop screen
// (CropImageActivity) and reads its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static ActivityBuilder activity(Uri uri) {
        ActivityBuilder builder = new ActivityBuilder();
        builder.mIntent.setData(uri);
        return builder;
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data);
    }

    public static final class ActivityBuilder {
        private final Intent mIntent = new Intent();

        /**
         * Here the size also fixes the crop's proportions and is the exact output; the library by
         * default only fits the user's crop inside it.
         */
        public ActivityBuilder setRequestedSize(int width, int height) {
            mIntent.putExtra("width", width).putExtra("height", height);
            return this;
        }

        public ActivityBuilder setMinCropResultSize(int width, int height) {
            mIntent.putExtra("minWidth", width).putExtra("minHeight", height);
            return this;
        }

        // Guidelines are drawn over a crop window; the crop screen here shows none.
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(mIntent.setClass(activity, CropImageActivity.class),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Intent mData;

        ActivityResult(Intent data) {
            mData = data;
        }

        public Uri getUri() {
            return mData.getData();
        }

        public Exception getError() {
            return (Exception) mData.getSerializableExtra("error");
        }
    }
}
