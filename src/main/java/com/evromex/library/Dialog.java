/*
 * Builds and shows AlertDialogs through static helpers: generic message boxes with one, two or
 * three buttons, a sing confirmation, a buy-or-redeem prompt, a voucher input form and two expiry
 * notices. Each shown dialog is made non-cancelable, and `show` runs inside a try that logs and
 * swallows `WindowManager.BadTokenException`. Button handlers dismiss the dialog themselves when
 * no callback is given; otherwise they pass the DialogInterface to the callback, which then
 * decides whether to dismiss it. `showSingConfirmation` builds both expiry dialogs unshown and
 * hands them to `Utils.updateUserTimeQuota`. `showBuyPackageConfirmation` can chain into
 * `showRedeemVoucherPartnerDialog`.
 */
package com.evromex.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.evromex.config.Global;
import com.evromex.model.ModelPackage;
import com.evromex.mydiosingapp.R;
import com.evromex.packages.MusictainmentPackagesActivity;
import com.evromex.utils.Utils;

/**
 * Holds no instance state, only static helpers and the callback interfaces those helpers accept.
 */
public final class Dialog {

  /**
   * Log tag used for every BadTokenException message below.
   */
  private static final String TAG = Dialog.class.getSimpleName();

  /**
   * Signals a completed action; in the redeem flow it runs only after the server reports success.
   */
  public interface ICallbackSuccess {
    void onSuccess();
  }

  /**
   * Receives the dialog when a closing button is pressed in the sing and package flows; it is
   * called from button handlers, not from a system dismiss listener.
   */
  public interface ICallbackDialogDismissed {
    void onDismissed(DialogInterface dialog);
  }

  /**
   * Receives positive and negative presses; when it is supplied the helpers do not dismiss, so the
   * implementer must close the dialog.
   */
  public interface ICallbackDialog {
    void onPositiveButtonClicked(DialogInterface dialog);
    void onNegativeButtonClicked(DialogInterface dialog);
  }

  /**
   * Single-button counterpart of ICallbackDialog; the receiver is again responsible for
   * dismissing.
   */
  public interface IShowMessage {
    void onShowMessage(DialogInterface dialog);
  }

  /**
   * One-button message whose text has links added by Linkify.ALL for web URLs, emails, phone
   * numbers and map addresses; the dialog is returned even when show failed.
   */
  public static AlertDialog showMessage(Context context, String message, String positiveButtonMessage, final IShowMessage callback) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.InfoDialog);

    SpannableString s = new SpannableString(message);
    // Linkify only marks spans; they react to taps only once LinkMovementMethod is set on the
    // message view after show.
    Linkify.addLinks(s, Linkify.ALL);

    alertDialogBuilder.setMessage(s);

    // A null callback makes the button just close the dialog; otherwise the callback gets the
    // dialog and owns closing it.
    alertDialogBuilder.setPositiveButton(positiveButtonMessage, (dialogInterface, i) -> {
      if (callback == null) {
        dialogInterface.dismiss();
      } else {
        callback.onShowMessage(dialogInterface);
      }
    });

    // Non-cancelable, so back presses and outside touches cannot close it without a button.
    alertDialogBuilder.setCancelable(false);
    AlertDialog mDialog = alertDialogBuilder.create();
    try {
      // BadTokenException is thrown when the context's window token is no longer valid; it is
      // logged and the unshown dialog is still returned.
      mDialog.show();
    } catch (WindowManager.BadTokenException e) {
      Log.e(TAG, "Failed to show Message dialog, badTokenException");
    }
    ((TextView)mDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    return mDialog;
  }

  /**
   * Two-button message with plain text; the negative button always just closes and never reaches
   * the callback.
   */
  public static AlertDialog showMessage(Context context, String message, String positiveButtonMessage, String negativeButtonMessage, final IShowMessage callback) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.InfoDialog);

    alertDialogBuilder.setMessage(message);

    alertDialogBuilder.setPositiveButton(positiveButtonMessage, (dialogInterface, i) -> {
      if (callback == null) {
        dialogInterface.dismiss();
      } else {
        callback.onShowMessage(dialogInterface);
      }
    });

    alertDialogBuilder.setNegativeButton(negativeButtonMessage, (dialogInterface, i) -> dialogInterface.dismiss());

    alertDialogBuilder.setCancelable(false);
    AlertDialog mDialog = alertDialogBuilder.create();
    try {
      mDialog.show();
    } catch (WindowManager.BadTokenException e) {
      Log.e(TAG, "Failed to show Message dialog, badTokenException");
    }
    return mDialog;
  }

  /**
   * Three buttons, using the default theme rather than InfoDialog: positive and negative go to the
   * callback when present, and neutral only dismisses.
   */
  public static AlertDialog showMessage(Context context, String message, String positiveButtonMessage, final String negativeButtonMessage, String neutralButtonMessage, final ICallbackDialog callback) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

    alertDialogBuilder.setMessage(message);

    alertDialogBuilder.setPositiveButton(positiveButtonMessage, (dialogInterface, i) -> {
      if (callback == null) {
        dialogInterface.dismiss();
      } else {
        callback.onPositiveButtonClicked(dialogInterface);
      }
    });

    alertDialogBuilder.setNegativeButton(negativeButtonMessage, (dialogInterface, i) -> {
      if (callback == null) {
        dialogInterface.dismiss();
      } else {
        callback.onNegativeButtonClicked(dialogInterface);
      }
    });

    alertDialogBuilder.setNeutralButton(neutralButtonMessage, (dialogInterface, i) -> dialogInterface.dismiss());

    alertDialogBuilder.setCancelable(false);
    AlertDialog mDialog = alertDialogBuilder.create();
    try {
      mDialog.show();
    } catch (WindowManager.BadTokenException e) {
      Log.e(TAG, "Failed to show Message dialog, badTokenException");
    }
    return mDialog;
  }

  /**
   * Same routing as the three-button form, without a neutral button.
   */
  public static AlertDialog showMessage(Context context, String message, String positiveButtonMessage, final String negativeButtonMessage, final ICallbackDialog callback) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

    alertDialogBuilder.setMessage(message);

    alertDialogBuilder.setPositiveButton(positiveButtonMessage, (dialogInterface, i) -> {
      if (callback == null) {
        dialogInterface.dismiss();
      } else {
        callback.onPositiveButtonClicked(dialogInterface);
      }
    });

    alertDialogBuilder.setNegativeButton(negativeButtonMessage, (dialogInterface, i) -> {
      if (callback == null) {
        dialogInterface.dismiss();
      } else {
        callback.onNegativeButtonClicked(dialogInterface);
      }
    });

    alertDialogBuilder.setCancelable(false);
    AlertDialog mDialog = alertDialogBuilder.create();
    try {
      mDialog.show();
    } catch (WindowManager.BadTokenException e) {
      Log.e(TAG, "Failed to show Message dialog, badTokenException");
    }
    return mDialog;
  }

  /**
   * Title and body come from string resource ids, while the button label is a literal string.
   */
  public static AlertDialog showMessage(Context context, int titleMessageId, int contentMessageId, String positiveButtonMessage, final IShowMessage callback) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

    alertDialogBuilder.setTitle(titleMessageId);
    alertDialogBuilder.setMessage(contentMessageId);

    alertDialogBuilder.setPositiveButton(positiveButtonMessage, (dialogInterface, i) -> {
      if (callback == null) {
        dialogInterface.dismiss();
      } else {
        callback.onShowMessage(dialogInterface);
      }
    });

    alertDialogBuilder.setCancelable(false);
    AlertDialog mDialog = alertDialogBuilder.create();
    try {
      mDialog.show();
    } catch (WindowManager.BadTokenException e) {
      Log.e(TAG, "Failed to show Message dialog, badTokenException");
    }
    return mDialog;
  }

  /**
   * Asks before starting a song. With a non-null startAudioPreviewMode the buttons are YES,
   * Preview and a neutral Cancel; with null they are YES and a negative Cancel.
   */
  public static void showSingConfirmation(Context context, final ICallbackDialogDismissed callback, final Utils.IUtilsSuccessCallback startAudio, final Utils.IUtilsSuccessCallback startAudioPreviewMode) {
    // Both expiry dialogs are built before the user answers so they are ready for the quota
    // update; they use the caller's context.
    AlertDialog trialExpiredDialog = Dialog.createTrialExpiredDialog(context);
    AlertDialog accountExpiredDialog = Dialog.createAccountExpiredDialog(context);
    String rewardDescription = "Reward : You'll earn one " + context.getString(R.string.token) + " after singing this song for 2 minutes";
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    alertDialogBuilder.setTitle("Ready to sing?");
    alertDialogBuilder.setMessage("30 minutes will be deducted from your total duration.\n\n" + rewardDescription);

    alertDialogBuilder.setPositiveButton("YES", (dialogInterface, i) -> {
      // Only the quota call gets the application context; the prepared dialogs keep the caller's
      // context.
      Utils.updateUserTimeQuota(context.getApplicationContext(), trialExpiredDialog, accountExpiredDialog, startAudio);
      dialogInterface.dismiss();
    });

    if (startAudioPreviewMode != null) {

      alertDialogBuilder.setNegativeButton("Preview", (dialogInterface, i) -> {
        // Preview runs its callback and closes without touching the quota.
        startAudioPreviewMode.onSuccess();
        dialogInterface.dismiss();
      });

      alertDialogBuilder.setNeutralButton("Cancel", (dialogInterface, i) -> {
        if (callback != null) {
          callback.onDismissed(dialogInterface);
        }
        dialogInterface.dismiss();
      });
    } else {
      alertDialogBuilder.setNegativeButton("Cancel", (dialogInterface, i) -> {
        // callback is only reached from a Cancel button. YES and Preview never invoke it.
        if (callback != null) {
          callback.onDismissed(dialogInterface);
        }
        dialogInterface.dismiss();
      });
    }

    alertDialogBuilder.setCancelable(false);

    AlertDialog mAlertDialogBox = alertDialogBuilder.create();
    try {
      mAlertDialogBox.show();
    } catch (WindowManager.BadTokenException e) {
      Log.e(TAG, "Failed to show Sing Confirmation dialog, badTokenException");
    }
  }

  /**
   * Every button dismisses this dialog and then calls callback.onDismissed, so the callback fires
   * once per press whichever option is chosen.
   */
  public static void showBuyPackageConfirmation(Activity activity, ICallbackSuccess success, ICallbackDialogDismissed callback) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
    alertDialogBuilder.setTitle("Let's Sing a Song!");
    alertDialogBuilder.setMessage("Currently your minutes is insufficient to start singing, Choose one of these options");

    alertDialogBuilder.setPositiveButton("Buy Package", (dialogInterface, i) -> {
      // Launches the packages screen from the given Activity, which allows startActivity without
      // adding a new-task flag.
      Intent intent = new Intent(activity, MusictainmentPackagesActivity.class);
      activity.startActivity(intent);
      dialogInterface.dismiss();
      if (callback != null) {
        callback.onDismissed(dialogInterface);
      }
    });

    alertDialogBuilder.setNegativeButton("Redeem Membership", (dialogInterface, i) -> {
      // The redeem dialog opens before this one closes; success is handed on and runs only after a
      // successful redemption.
      showRedeemVoucherPartnerDialog(activity, success);
      dialogInterface.dismiss();
      if (callback != null) {
        callback.onDismissed(dialogInterface);
      }
    });

    alertDialogBuilder.setNeutralButton("Close", (dialogInterface, i) -> {
      dialogInterface.dismiss();
      if (callback != null) {
        callback.onDismissed(dialogInterface);
      }
    });

    alertDialogBuilder.setCancelable(false);

    AlertDialog mAlertDialogBox = alertDialogBuilder.create();
    try {
      mAlertDialogBox.show();
    } catch (WindowManager.BadTokenException e) {
      Log.e(TAG, "Failed to show Buy Package Confirmation dialog, badTokenException");
    }
  }

  /**
   * Returned unshown so the caller decides when to show it; its single YES button only closes.
   */
  public static AlertDialog createTrialExpiredDialog(Context context) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    alertDialogBuilder.setMessage(context.getString(R.string.trial_expired));
    alertDialogBuilder.setPositiveButton("YES", (dialogInterface, i) -> dialogInterface.dismiss());
    alertDialogBuilder.setCancelable(false);
    return alertDialogBuilder.create();
  }

  /**
   * Verify reads the trimmed invitation_code field. Empty input shows a toast; anything else is
   * sent to `ModelPackage.redeemVoucherPartner`, whose result decides the toast and whether
   * success runs.
   */
  public static void showRedeemVoucherPartnerDialog(Context context, ICallbackSuccess success) {
    final View view = ViewGroup.inflate(context, R.layout.dialog_input_membership, null);
    new AlertDialog.Builder(context)
        .setView(view)
        .setPositiveButton("Verify", (dialogInterface, i) -> {
          // The progress dialog appears before the empty check, so the empty branch has to dismiss
          // it as well.
          final ProgressDialog progressDialog = new ProgressDialog(context);
          progressDialog.setMessage(context.getString(R.string.loading));
          progressDialog.show();
          String invitationCode = ((TextView) view.findViewById(R.id.invitation_code)).getText().toString().trim();
          if (invitationCode.isEmpty()) {
            Toast.makeText(context, "Field can not empty", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
          } else {
            // The result arrives through the lambda, where the progress dialog is closed; the
            // input dialog closes straight after this call without waiting.
            ModelPackage.redeemVoucherPartner(invitationCode, (isSuccess, message, data) -> {
              progressDialog.dismiss();
              if (isSuccess) {
                Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                if(success != null) {
                  success.onSuccess();
                }
              } else {
                // On failure, the message from the redeem call is shown as it is.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
              }
            });
          }
          dialogInterface.dismiss();
        })
        .setNegativeButton(com.ads.control.R.string.cancel, (dialogInterface, i) -> {
          dialogInterface.dismiss();
        }).show();
  }

  /**
   * Built unshown. In booth or B2B mode it shows the renewal-email text and a single OK button
   * that logs out before closing. In any other mode it shows the duration-end text with YES and
   * NO, both of which only close.
   */
  public static AlertDialog createAccountExpiredDialog(Context context) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    String messageDurationExpired = context.getString(R.string.duration_end_title) + " " + context.getString(R.string.duration_end_content);
    alertDialogBuilder.setMessage(Global.isMydiosingBooth() || Global.isB2B() ? context.getString(R.string.duration_end_title) + " " + context.getString(R.string.sent_renewal_email_text) : messageDurationExpired);
    alertDialogBuilder.setPositiveButton(Global.isMydiosingBooth() || Global.isB2B() ? "OK" : "YES", (dialogInterface, i) -> {
      // The mode flags are read again at click time, so the logout follows the flags as they are
      // when the button is pressed, not when the dialog was built.
      if (Global.isMydiosingBooth() || Global.isB2B()) {
        Helper.initializeLogout(context);
      }
      dialogInterface.dismiss();
    });
    if (!Global.isMydiosingBooth() && !Global.isB2B()) {
      alertDialogBuilder.setNegativeButton("NO", (dialogInterface, i) -> dialogInterface.dismiss());
    }
    alertDialogBuilder.setCancelable(false);
    return alertDialogBuilder.create();
  }

}
