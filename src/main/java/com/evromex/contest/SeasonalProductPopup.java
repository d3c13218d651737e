/*
 * Shows a full-screen promotional popup for a product code over a given parent view. show() picks
 * the layout for the code, and showProductPopup inflates it, loads a poster image whose URL comes
 * from Firebase Remote Config, wires the close button and displays the window centred on the
 * parent. The activity, product code and parent view are fixed at construction and read again on
 * every show().
 */
package com.evromex.contest;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evromex.mydiosingapp.R;

public class SeasonalProductPopup {

    private Activity mActivity;
    private ProductCode mProductCode;
    private View mParentView;

    /**
     * Package-private, so only classes in this package can construct it;
     * VerifySongId.showProductPopup is one such caller.
     */
    SeasonalProductPopup(ProductCode productCode, Activity activity, View parentView) {
        this.mProductCode = productCode;
        this.mActivity = activity;
        this.mParentView = parentView;
    }

    /**
     * Any code other than SCTV_KARAOKE_CONTEST shows nothing.
     */
    public void show() {
        if (mProductCode == ProductCode.SCTV_KARAOKE_CONTEST) {
            showSctvKaraokeContextPopup();
        }
    }

    private void showSctvKaraokeContextPopup() {
        showProductPopup(R.layout.seasonal_product_popup);
    }

    private void showProductPopup(int productLayoutId) {
        LayoutInflater inflater = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null root, so the view takes its size from the PopupWindow dimensions
        // set next rather than from a parent.
        View popupView = inflater.inflate(productLayoutId, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setElevation(5f);


        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The Remote Config key is itself a string resource; getString returns the fetched value
        // stored under that key.
        String posterUrl = firebaseRemoteConfig.getString(this.mActivity.getString(R.string.sctv_karaoke_contest_banner_url));

        ImageView seasonalProductPoster = popupView.findViewById(R.id.seasonal_product_poster);
        // The placeholder drawable stays visible until the poster loads, and fitCenter keeps the
        // whole image inside the view.
        Glide.with(this.mActivity).load(posterUrl).placeholder(R.drawable.ic_image_black_48).fitCenter().into(seasonalProductPoster);

        ImageView closeButton = popupView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(view -> popupWindow.dismiss());

        try {
            // showAtLocation throws BadTokenException when the activity's window token is no
            // longer valid, for example once the activity has finished; the popup is then
            // dismissed instead of crashing the app.
            popupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
        } catch (WindowManager.BadTokenException ex) {
            popupWindow.dismiss();
        }
    }

    public enum ProductCode {
        SCTV_KARAOKE_CONTEST("sctv_karaoke_contenxt");

        /**
         * Label string given to each constant and returned by display().
         */
        private final String display;

        ProductCode(String display) {
            this.display = display;
        }

        public String display() {
            return display;
        }
    }
}
