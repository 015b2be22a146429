/*
 * Two static helpers: a file read into a single-line Base64 string, and a Picasso load of an image
 * URL into an ImageView that shows mask_edit_image while loading and on failure.
 */
package br.com.beltebex.project.Utils;

import android.content.Context;
import android.util.Base64;
import android.widget.ImageView;

import br.com.beltebex.project.R;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ImageUtils {

    // The image file at that path, Base64-encoded; null when it can't be read.
    public static String ConvertBitmapTo64(String path) {
        try {
            // Loads the whole file into memory at once.
            return Base64.encodeToString(Files.readAllBytes(Paths.get(path)), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    public static void LoadImageByUrl(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url).placeholder(R.drawable.mask_edit_image).error(R.drawable.mask_edit_image).into(imageView);
    }
}
