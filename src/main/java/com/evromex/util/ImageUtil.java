package com.evromex.util;

import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

import com.evromex.library.Size;
import com.evromex.utils.ExifUtil;

import java.io.IOException;

/**
 * Bitmap fixes applied to picked or captured photos before they are uploaded.
 */
public class ImageUtil {

    /**
     * Turns the bitmap upright by the EXIF orientation of the file at imagePath. A null path (a
     * source with no file behind it) leaves the bitmap as it is.
     */
    public static Bitmap modifyOrientation(Bitmap bitmap, String imagePath) throws IOException {
        if (imagePath == null) {
            return bitmap;
        }
        ExifInterface exif = new ExifInterface(imagePath);
        return ExifUtil.rotateBitmap(bitmap, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, until it fits maxWidth x maxHeight. One
     * that already fits is returned as it is. For example 1280x960 into 640x480 gives 640x480,
     * and 960x1280 gives 360x480.
     */
    public static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (image.getWidth() <= maxWidth && image.getHeight() <= maxHeight) {
            return image;
        }
        Size size = ViewUtil.scaleTypeFit(maxWidth, maxHeight, image.getWidth(), image.getHeight());
        return Bitmap.createScaledBitmap(image, size.width, size.height, true);
    }
}
