package com.evromex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns decoded images upright by their EXIF orientation, and carries EXIF data over to a
 * re-encoded copy.
 */
public class ExifUtil {
    /**
     * Tags copied by copyExif. Orientation is left out because the copy's pixels are already
     * upright, and the location tags are left out because the copy is shared.
     */
    private static final String[] COPIED_TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL, ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_WHITE_BALANCE};

    /**
     * Reads the orientation from the image at uri. An unreadable source leaves the bitmap as it is.
     */
    public static Bitmap rotateBitmap(Context context, Bitmap bitmap, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ExifInterface exif = getExif(in);
            if (exif == null) {
                return bitmap;
            }
            return rotateBitmap(bitmap, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            return bitmap;
        }
    }

    /**
     * Applies an EXIF orientation to the pixels. A null bitmap or normal orientation comes back
     * unchanged; otherwise the source is recycled and the upright copy returned.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        if (bitmap == null) {
            return null;
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Returns null when the stream is null or holds no readable EXIF data.
     */
    public static ExifInterface getExif(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            return new ExifInterface(inputStream);
        } catch (IOException e) {
            return null;
        }
    }

    public static void copyExif(String path, ExifInterface source) throws IOException {
        ExifInterface target = new ExifInterface(path);
        for (String tag : COPIED_TAGS) {
            String value = source.getAttribute(tag);
            if (value != null) {
                target.setAttribute(tag, value);
            }
        }
        target.saveAttributes();
    }
}
