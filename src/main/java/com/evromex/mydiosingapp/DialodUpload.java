/*
 * Dialog fragment that shows an image loaded with Picasso from the UrlProfilePic argument, with
 * Upload and Cancel buttons. Either button calls the target fragment's onActivityResult with its
 * request code and result code 101, then dismisses. The intent it passes holds a result extra of
 * upload or cancel plus every original argument. Arguments and a target fragment must be set
 * before the dialog is shown.
 */
package com.evromex.mydiosingapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

public class DialodUpload extends DialogFragment {

    final String TAG = "DialodUpload";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View subView = View.inflate(getActivity().getApplicationContext(), R.layout.dialog_upload, null);

        ImageView imgUpload = subView.findViewById(R.id.imgUpload);;
        Picasso.get().load(getArguments().getString("UrlProfilePic")).into(imgUpload);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(subView);
        builder.setPositiveButton("Upload",  (dialog, which) -> {
            Intent i = new Intent();
            i.putExtra("result", "upload");
            i.putExtras(getArguments());
            getTargetFragment().onActivityResult(getTargetRequestCode(), 101, i );
            dismiss();
        } );
        builder.setNegativeButton("Cancel", (dialog, which) -> {
                    Intent i = new Intent();
                    i.putExtra("result", "cancel");
                    i.putExtras(getArguments());
                    getTargetFragment().onActivityResult(getTargetRequestCode(), 101, i );
                    dismiss();
        } );

        return builder.create();
    }

}
