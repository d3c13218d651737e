/*
 * A DialogFragment that asks a yes/no question taken from its arguments. It reports the answer to
 * its target fragment through onActivityResult with result code 101, then dismisses itself.
 */
package com.evromex.library;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evromex.mydiosingapp.R;

/**
 * The "title" and "message" arguments and a target fragment must be set before showing, since both
 * handlers read them directly.
 */
public class DialogConfirmation extends DialogFragment {
  @Override
  public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getArguments().getString("title"));
    builder.setMessage(getArguments().getString("message"));
    builder.setPositiveButton(R.string.yes, (dialog, id) -> {
      Intent intent = new Intent();
      intent.putExtra("result", "yes");
      // Arguments are added after "result", so an argument named "result" would replace the
      // answer; copying them lets the target tell which request was answered.
      intent.putExtras(getArguments());
      getTargetFragment().onActivityResult(getTargetRequestCode(), 101, intent);
      dismiss();
    });
    builder.setNegativeButton(R.string.no, (dialog, which) -> {
      Intent intent = new Intent();
      intent.putExtra("result", "no");
      intent.putExtras(getArguments());
      getTargetFragment().onActivityResult(getTargetRequestCode(), 101, intent);
      dismiss();
    });
    return builder.create();
  }
}
