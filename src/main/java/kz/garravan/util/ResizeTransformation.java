/*
 * Scales images for Picasso so that the longer side matches the given width or height, keeping the
 * aspect ratio.
 */
package kz.garravan.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.picasso.Transformation;

public class ResizeTransformation implements Transformation {
    private static final String TAG = ResizeTransformation.class.getSimpleName();


    int width;
    int height;

    public ResizeTransformation(int width, int height){

        this.width = width;
        this.height = height;

    }

    @Override
    public Bitmap transform(Bitmap source) {
        Log.d(TAG, "transform");

        int width1;
        int height1;
        // A 800x400 source with width 200 becomes 200x100. A square source takes the portrait
        // branch, so height decides. Math.max keeps each side at least one pixel.
        if (source.getWidth()>source.getHeight()) {
            // landscape
            width1 = width;
            height1 = Math.max(1, (int) ((double) source.getHeight() / source.getWidth() * width1));
        } else {
            // portrait
            height1 = height;
            width1 = Math.max(1, (int) ((double) source.getWidth() / source.getHeight() * height1));
        }
        Bitmap result = Bitmap.createScaledBitmap(source, width1, height1, false);
        if (result != source) {
            // Same bitmap is returned if sizes are the same
            source.recycle();
        }
        return result;
    }

    /**
     * Picasso uses this string, such as "200x100", to tell cached results of different sizes
     * apart.
     */
    @Override
    public String key() {
        return width + "x" +  height;
    }
}
