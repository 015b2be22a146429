// Stand-in for the Android Image Cropper's crop screen, which is not served. It crops the largest
// centered part of the image with the requested proportions, scales it to the requested size,
// saves it and returns its Uri; a part under the minimum size returns the error code. Started
// without an image, it first asks for one.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            crop(getIntent().getData());
        } else {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            crop(data.getData());
        } else {
            finish();
        }
    }

    /**
     * No crop window is shown: the part is chosen without the user, while the library's screen
     * lets the user move and resize it.
     */
    private void crop(Uri source) {
        Intent request = getIntent();
        Intent result = new Intent();
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // Decoded as stored, with no turn for the photo's EXIF orientation, which the library
            // applies.
            Bitmap image = BitmapFactory.decodeStream(in);
            int width = request.getIntExtra("width", image.getWidth());
            int height = request.getIntExtra("height", image.getHeight());
            int partWidth = Math.min(image.getWidth(), image.getHeight() * width / height);
            int partHeight = partWidth * height / width;
            if (partWidth < request.getIntExtra("minWidth", 0) || partHeight < request.getIntExtra("minHeight", 0)) {
                throw new IOException("A imagem é menor que " + request.getIntExtra("minWidth", 0) + "px.");
            }
            Bitmap part = Bitmap.createBitmap(image, (image.getWidth() - partWidth) / 2,
                    (image.getHeight() - partHeight) / 2, partWidth, partHeight);
            File file = new File(getCacheDir(), "crop" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap.createScaledBitmap(part, width, height, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, result.setData(Uri.fromFile(file)));
        } catch (IOException e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra("error", e));
        }
        finish();
    }
}
