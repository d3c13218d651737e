/*
 * Shows a report dialog with one radio button per report category, then hands the checked category
 * id and the typed detail text to the caller's IDialogReport. Each radio button takes its category
 * id as its view id, so the group's checked id is the category id itself. Report keeps the dialog
 * open and shows an error line while nothing is checked.
 */
package com.evromex.mydiosingapp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evromex.model.ModelReport;

import java.util.List;

public class DialogVideoReport extends Dialog  {
    public interface IDialogReport{
        void onReportClicked(int reportCategoryId, String description);
    }

    private List<ModelReport.ReportCategory> reportCategoryList;
    private IDialogReport callback;

    public DialogVideoReport(Context context, List<ModelReport.ReportCategory> reportCategoryList, IDialogReport callback){
        super(context);
        this.reportCategoryList = reportCategoryList;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_report_video);

        // Stretches the dialog to full width; its height follows the content, which grows with the
        // number of categories.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView radioError = findViewById(R.id.textRadioError);
        RadioGroup radioGroup = findViewById(R.id.reportRadioGroup);
        Button btnCancel = findViewById(R.id.btnCancel);
        Button btnReport = findViewById(R.id.btnReport);
        EditText editReportDetail = findViewById(R.id.editReportDetail);

        Log.i("REPORTLIST", " === " + reportCategoryList.size());

        for(int i = 0; i < reportCategoryList.size(); i++) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(reportCategoryList.get(i).description);
            // Using the category id as the view id lets the Report handler recover the category
            // straight from getCheckedRadioButtonId, so ids in the list are expected to be
            // distinct.
            radioButton.setId(reportCategoryList.get(i).reportCategoryId);
            radioGroup.addView(radioButton);
        }

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any new selection hides the error that a Report press with nothing checked made
            // visible.
            radioError.setVisibility(View.GONE);
        });

        btnCancel.setOnClickListener((v)-> {
            dismiss();
        });

        btnReport.setOnClickListener(v2 -> {
            if(callback != null){
                // With nothing checked the group returns -1, findViewById finds no view, and the
                // dialog stays open with the error visible.
                RadioButton radioSelected = findViewById(radioGroup.getCheckedRadioButtonId());
                if(null == radioSelected) {
                    radioError.setVisibility(View.VISIBLE);
                    return;
                }

                String desciption = editReportDetail.getText().toString();

                callback.onReportClicked(radioSelected.getId(), desciption);
            }

            // Reached after the callback fires, or straight away when no callback was given, in
            // which case Report only closes the dialog.
            dismiss();
        });
    }
}
