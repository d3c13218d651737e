/*
 * Shows a message with optional positive and negative buttons; a null label leaves that button
 * out. With a callback, a press reports the dialog and that button's label, and the callback must
 * dismiss it. This dialog stays cancelable, and its show call is not wrapped in a try.
 */
package com.evromex.library;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class DialogNew {

  public interface IShowMessage {
    void onShowMessage(DialogInterface dialog, String message);
  }

  public static AlertDialog showMessage(final Context context, String message, String positiveButton, String negativeButton, final IShowMessage callback) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setMessage(message);

    if (positiveButton != null) {
      builder.setPositiveButton(positiveButton, (dialog, which) -> {
        if (callback == null) {
          dialog.dismiss();
        } else {
          // The label is the only thing identifying the button, so two buttons with the same text
          // cannot be told apart.
          callback.onShowMessage(dialog, positiveButton);
        }
      });
    }
    if (negativeButton != null) {
      builder.setNegativeButton(negativeButton, (dialog, which) -> {
        if (callback == null) {
          dialog.dismiss();
        } else {
          callback.onShowMessage(dialog, negativeButton);
        }
      });
    }

    AlertDialog dialog = builder.create();
    dialog.show();
    return dialog;
  }

}
