/*
 * Dialog fragment for choosing a language from the parallel arrays langId and langName, which must
 * keep the same length and order. The choice is kept only in the static selectedId, which starts
 * at 0 for English. It is sent to the target fragment with result code 101, as the language name
 * and its code under bahasaId. Nothing is saved, so the choice returns to English when the process
 * restarts.
 */
package com.evromex.mydiosingapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class DialogLanguange extends DialogFragment  {

    final static public String langId[]={"eng","ind","tha","msa","vie", "tgl","zho" };
    final static public String langName[]={"English", "Bahasa Indonesia", "Thai","Bahasa Melayu", "Vietnamese", "Tagalog", "Chinese"};
    public static int selectedId=0;

    public static String getSelectedName() {
        return langName[selectedId];
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_language);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice);
        for(String s : langName) {
            arrayAdapter.add(s);
        }
        builder.setSingleChoiceItems(arrayAdapter, selectedId,  (dialog, which)-> {
            Intent i = new Intent();
            selectedId = which;
            i.putExtra("language", langName[which]);
            i.putExtra("bahasaId", langId[selectedId]);
            getTargetFragment().onActivityResult(getTargetRequestCode(), 101, i );

            dismiss();
        });

        return builder.create();
    }

}
