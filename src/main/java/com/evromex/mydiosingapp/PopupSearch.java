/*
 * Inflates the search layout into a full-screen popup and passes its content layout to createUI. A
 * tap on the background, outside that content, dismisses the popup.
 */
package com.evromex.mydiosingapp;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class PopupSearch {

    final String TAG = "PopupSearch";
    View rootView;
    PopupWindow popupWindow;
    Context context;

    LinearLayout layout;

    public PopupSearch(Context context){
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.dialog_search,null);
        rootView.setOnClickListener(onClickBackground);
        // The two-argument constructor leaves the window non-focusable until show() sets it.
        popupWindow = new PopupWindow(rootView, MATCH_PARENT, MATCH_PARENT);

        layout = rootView.findViewById(R.id.content);
        createUI(layout, inflater);
    }

    /**
     * Focus is enabled first so the popup can take input. It is then placed at the origin of the
     * parent's window, and since it fills the screen no offset is needed.
     */
    public void show(View parent){
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0,0);
    }
    void createUI(LinearLayout layout, LayoutInflater inflater){

    }

    View.OnClickListener onClickBackground = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popupWindow.dismiss();
        }
    };




}
