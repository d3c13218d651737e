package com.evromex.POS;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.LayoutRes;

import com.google.android.material.snackbar.Snackbar;

/**
 * Dialog and snackbar helpers for the POS screens.
 */
public class Helper {

    /**
     * Builds, but does not show, a title-less dialog with a transparent window around the layout,
     * full width and as tall as its content.
     */
    public static Dialog createDialog(Context context, @LayoutRes int layout) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Shows the message briefly in a snackbar anchored on view.
     */
    public static void showSnackbar(View view, Context context, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }
}
