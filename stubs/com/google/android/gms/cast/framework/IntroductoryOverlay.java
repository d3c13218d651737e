/*
 * Stand-in for the Cast framework's IntroductoryOverlay (play-services-cast-framework needs Google
 * Play services' module, not on this host). The real overlay points at the Cast button when a
 * device is found; this one draws no overlay: show() shows nothing.
 */
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.view.MenuItem;

import androidx.mediarouter.app.MediaRouteButton;

public interface IntroductoryOverlay {

    void show();

    void remove();

    interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    class Builder {

        public Builder(Activity activity, MenuItem menuItem) {
        }

        public Builder(Activity activity, MediaRouteButton button) {
        }

        public Builder setTitleText(String text) {
            return this;
        }

        public Builder setTitleText(int resId) {
            return this;
        }

        public Builder setButtonText(String text) {
            return this;
        }

        public Builder setButtonText(int resId) {
            return this;
        }

        public Builder setOverlayColor(int colorResId) {
            return this;
        }

        public Builder setFocusRadius(float radius) {
            return this;
        }

        public Builder setFocusRadiusId(int resId) {
            return this;
        }

        public Builder setSingleTime() {
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay() {
                @Override
                public void show() {
                }

                @Override
                public void remove() {
                }
            };
        }
    }
}
