/*
 * Steps are made through Builder, which fills one fresh instance via the setters, and are
 * flattened into a Parcel as Parcelables. writeToParcel writes the three strings and then the
 * three ints, and the Parcel constructor reads them back in that same order.
 */
package com.evromex.tutorial;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tutorial page: title, content and summary texts, an image resource, a background colour
 * resource and an optional layout id (viewType) that StepFragment inflates instead of
 * fragment_step.
 */
public class Step implements Parcelable {
    private String title;
    private String content;
    private String summary;
    private int drawable;
    private int backgroundColor;
    private int viewType;

    /**
     * Leaves the texts null and the resource ids and viewType 0; Builder starts from this empty
     * step.
     */
    protected Step() {
    }

    /**
     * The reads must follow writeToParcel's order exactly. Swapping two reads of the same type
     * would quietly put, say, the content into the title, with no error.
     */
    protected Step(Parcel in) {
        title = in.readString();
        content = in.readString();
        summary = in.readString();
        drawable = in.readInt();
        backgroundColor = in.readInt();
        viewType = in.readInt();
    }

    /**
     * Android finds this static field by name to recreate a Step from a Parcel. newArray serves
     * unparcelling into a typed array.
     */
    public static final Creator<Step> CREATOR = new Creator<Step>() {
        @Override
        public Step createFromParcel(Parcel in) {
            return new Step(in);
        }

        @Override
        public Step[] newArray(int size) {
            return new Step[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(summary);
        dest.writeInt(drawable);
        dest.writeInt(backgroundColor);
        dest.writeInt(viewType);
    }

    @Override
    public int describeContents() {
        // 0 because a Step holds no file descriptors.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Has no viewType setter, so a built step keeps viewType 0 unless setViewType is called on the
     * returned Step.
     */
    public static class Builder {
        private final Step step = new Step();

        public Builder setTitle(String title) {
            step.setTitle(title);
            return this;
        }

        public Builder setContent(String content) {
            step.setContent(content);
            return this;
        }

        public Builder setSummary(String summary) {
            step.setSummary(summary);
            return this;
        }

        public Builder setDrawable(int drawable) {
            step.setDrawable(drawable);
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            step.setBackgroundColor(backgroundColor);
            return this;
        }

        /**
         * Returns the one Step it has filled, not a copy. A setter called on the Builder
         * afterwards also changes the step already returned, and calling build twice gives the
         * same object.
         */
        public Step build() {
            return step;
        }
    }
}
