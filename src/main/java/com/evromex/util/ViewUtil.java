/*
 * Computes the largest size that fits an image inside a container without changing its aspect
 * ratio, and prints the inputs and result to standard output. Also renders a view into a new
 * bitmap at the pixel size set in its layout parameters.
 */
package com.evromex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.evromex.library.Size;

public class ViewUtil {
    public static Size scaleTypeFit(int containerWidth, int containerHeight, int imageWidth, int imageHeight) {
        double targetRatio = (double) containerWidth / containerHeight;
        double imageRatio = (double) imageWidth / imageHeight;

        int newWidth, newHeight;
        // An image relatively wider than the container fills the width and has its height scaled.
        // For example, container 1080x1920 and image 1920x1080 give width 1080 and height
        // 1080*1080/1920, which integer division truncates to 607.
        if (imageRatio >= targetRatio) {
            // For width alignment
            newWidth = containerWidth;
            newHeight = (containerWidth * imageHeight) / imageWidth;
        } else {
            // For height alignment
            newHeight = containerHeight;
            newWidth = (containerHeight * imageWidth) / imageHeight;
        }

        {
            double targetRatio1 = (double)newWidth / newHeight;
            System.out.printf("surfaceSize %dx%d (%f)\nvideoSize %dx%d (%f)\nnewSize %dx%d (%f)\n",
                    containerWidth, containerHeight, targetRatio,
                    imageWidth, imageHeight, imageRatio,
                    newWidth, newHeight, targetRatio1
            );

            if (newWidth > containerWidth || newHeight > containerHeight) {
                System.out.println("*** Invalid\n");
            } else {
                System.out.println("Valid\n");
            }
        }

        Size size = new Size();
        size.width = newWidth;
        size.height = newHeight;
        return size;
    }

    public static Bitmap loadBitmapFromView(View view) {
        // Both sizes come from the layout parameters, so they must be positive pixel values for
        // createBitmap to accept them.
        Bitmap bitmap = Bitmap.createBitmap(view.getLayoutParams().width,
                view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Laying the view out at the origin with those sizes makes draw cover the whole bitmap.
        view.layout(0, 0, view.getLayoutParams().width,
                view.getLayoutParams().height);

        view.draw(canvas);
        view.setLayoutParams(layoutParams);
        return bitmap;
    }

}
