/*
 * Dialog fragment that lets the user choose a media server from two parallel arrays, serverId and
 * serverName, which must keep the same length and order. The chosen index is kept both in the
 * static selectedId and in the MEDIA_SERVER_SELECTED preference.
 */
package com.evromex.mydiosingapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evromex.config.Global;
import com.evromex.library.Helper;

public class DialogConnection extends DialogFragment  {

    final static public String serverId[]={"aws", "singapore" };
    final static public String serverName[]={"AWS", "Trial" };
    public static int selectedId=-1;

    /**
     * Loads the saved index on first use, defaulting to 1, so with nothing saved the result is
     * Trial.
     */
    public static String getSelectedName() {
        if(selectedId<0)
            selectedId = Helper.readInt("MEDIA_SERVER_SELECTED",1);
        return serverName[selectedId];
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.SELECT_MEDIA_SERVER));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice);
        for(String s : serverName) {
            arrayAdapter.add(s);
        }
        // A selectedId of -1 leaves no row checked.
        builder.setSingleChoiceItems(arrayAdapter, selectedId,  (dialog, which)-> {

            Intent i = new Intent();
            selectedId = which;
            i.putExtra("server", serverName[which]);
            i.putExtra("serverId", serverId[selectedId]);
            // The target is notified before Global.mediaServer and the preferences are updated,
            // and both choices store the same server URL.
            getTargetFragment().onActivityResult(getTargetRequestCode(), 101, i );
            Global.mediaServer="https://media.example:1935";
            Helper.writeInt("MEDIA_SERVER_SELECTED",selectedId);
            Helper.writeString("MEDIA_SERVER",Global.mediaServer);
            dismiss();
        });

        return builder.create();
    }
}
