/*
 * Stand-in for aakira's ExpandableRelativeLayout (expandable-layout is not served): a
 * RelativeLayout that expand() shows and collapse() hides (without the animation), telling the
 * listener before each change.
 */
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {

    private boolean expanded = true;
    private ExpandableLayoutListenerAdapter listener;

    public ExpandableRelativeLayout(Context context) {
        super(context);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ExpandableLayoutListenerAdapter listener) {
        this.listener = listener;
    }

    /** Sets the state at once, without telling the listener. */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setVisibility(expanded ? VISIBLE : GONE);
    }

    public void expand() {
        if (listener != null) listener.onPreOpen();
        setExpanded(true);
    }

    public void collapse() {
        if (listener != null) listener.onPreClose();
        setExpanded(false);
    }

    public void toggle() {
        if (expanded) collapse();
        else expand();
    }
}
