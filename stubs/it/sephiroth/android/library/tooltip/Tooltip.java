/*
 * Stand-in for the target-tooltip library's Tooltip, 1.3 builder API (it.sephiroth tooltip is not
 * served): shows the text in a PopupWindow next to the anchor view, closes it when the close
 * policy says so or after the given duration. Arrow, overlay and animation are not drawn.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {

    /**
     * Only three of the library's gravities are here; the library also has RIGHT and CENTER.
     */
    public enum Gravity { LEFT, TOP, BOTTOM }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static final class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    public static final class ClosePolicy {
        boolean closeOnTouchInside, closeOnTouchOutside;

        /**
         * The consume flag is ignored here. In the library it decides whether the touch that
         * closes the tooltip is consumed or passed on to what lies beneath.
         */
        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            closeOnTouchInside = close;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            closeOnTouchOutside = close;
            return this;
        }
    }

    public static final class Builder {
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = new ClosePolicy();
        long duration, showDelay;
        CharSequence text;
        int maxWidth;

        public Builder() {
        }

        public Builder(int id) {
        }

        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            this.gravity = gravity;
            return this;
        }

        /** @param duration ms after which the tooltip closes by itself; 0 keeps it open */
        public Builder closePolicy(ClosePolicy policy, long duration) {
            closePolicy = policy;
            this.duration = duration;
            return this;
        }

        /**
         * The delay is ignored here. In the library, this much time passes before the close policy
         * starts reacting to touches.
         */
        public Builder activateDelay(long ms) {
            return this;
        }

        public Builder showDelay(long ms) {
            showDelay = ms;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int px) {
            maxWidth = px;
            return this;
        }

        /** The style only sets the arrow, overlay and colours of the drawn tooltip. */
        public Builder withStyleId(int styleId) {
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static final class TooltipView {
        private final Context context;
        private final Builder b;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PopupWindow popup;

        TooltipView(Context context, Builder builder) {
            this.context = context;
            this.b = builder;
        }

        public void show() {
            handler.postDelayed(this::open, b.showDelay);
        }

        public void hide() {
            handler.removeCallbacksAndMessages(null);
            if (popup != null) popup.dismiss();
        }

        public void remove() {
            hide();
        }

        private void open() {
            if (b.anchor == null || b.anchor.getWindowToken() == null) return;
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            TextView label = new TextView(context);
            label.setText(b.text);
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(0xE6333333);
            label.setPadding(pad, pad, pad, pad);
            if (b.maxWidth > 0) label.setMaxWidth(b.maxWidth);
            if (b.closePolicy.closeOnTouchInside) label.setOnClickListener(v -> hide());
            label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            popup = new PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(b.closePolicy.closeOnTouchOutside);
            int h = b.anchor.getHeight();
            if (b.gravity == Gravity.TOP) popup.showAsDropDown(b.anchor, 0, -h - label.getMeasuredHeight());
            else if (b.gravity == Gravity.LEFT) popup.showAsDropDown(b.anchor, -label.getMeasuredWidth(), -h);
            else popup.showAsDropDown(b.anchor);
            if (b.duration > 0) handler.postDelayed(this::hide, b.duration);
        }
    }
}
