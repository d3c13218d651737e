/*
 * Stand-in for ExoPlayer 2.8's SubtitleView, written for this app: shows the text of the cues it
 * gets, in the user's caption style and size.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.accessibility.CaptioningManager;
import android.widget.TextView;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;

import java.util.ArrayList;
import java.util.List;

public class SubtitleView extends TextView implements TextRenderer.Output {

    /** Caption text size at font scale 1. */
    private static final float DEFAULT_TEXT_SIZE_SP = 16f;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }

    @Override
    public void onCues(List<Cue> cues) {
        List<CharSequence> lines = new ArrayList<>();
        if (cues != null) {
            for (Cue cue : cues) {
                lines.add(cue.text);
            }
        }
        setText(TextUtils.join("\n", lines));
    }

    /** Takes the colours of the caption style the user set in the system settings. */
    public void setUserDefaultStyle() {
        CaptioningManager.CaptionStyle style = getCaptioningManager().getUserStyle();
        setTextColor(style.foregroundColor);
        setBackgroundColor(style.backgroundColor);
    }

    /** Takes the caption font scale the user set in the system settings. */
    public void setUserDefaultTextSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP * getCaptioningManager().getFontScale());
    }

    private CaptioningManager getCaptioningManager() {
        return (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
    }
}
