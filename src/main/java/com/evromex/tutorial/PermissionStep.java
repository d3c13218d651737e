/*
 * A tutorial Step that also carries an array of permission names. It is built through its own
 * fluent Builder and passed as a Parcelable. The array is written after the base Step fields and
 * read back in the same order, so the parent's fields must come first on both sides.
 */
package com.evromex.tutorial;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionStep extends Step  implements Parcelable{
    private String[] permissions;

    public PermissionStep() {
    }

    /**
     * createStringArray gives back null when a null array was written.
     */
    protected PermissionStep(Parcel in) {
        super(in);
        permissions = in.createStringArray();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; unparcelling a PermissionStep depends
     * on it.
     */
    public static final Creator<PermissionStep> CREATOR = new Creator<PermissionStep>() {
        @Override
        public PermissionStep createFromParcel(Parcel in) {
            return new PermissionStep(in);
        }

        @Override
        public PermissionStep[] newArray(int size) {
            return new PermissionStep[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringArray(permissions);
    }

    public String[] getPermissions() {
        return permissions;
    }

    /**
     * Each Builder wraps one PermissionStep, and build() returns that same instance, so setter
     * calls made after build() still change it.
     */
    public static class Builder {
        private PermissionStep step;

        public Builder() {
            step = new PermissionStep();
        }

        public PermissionStep build() {
            return step;
        }

        public PermissionStep.Builder setTitle(String title) {
            step.setTitle(title);
            return this;
        }

        public PermissionStep.Builder setContent(String content) {
            step.setContent(content);
            return this;
        }

        public PermissionStep.Builder setSummary(String summary) {
            step.setSummary(summary);
            return this;
        }

        public PermissionStep.Builder setDrawable(int drawable) {
            step.setDrawable(drawable);
            return this;
        }

        public PermissionStep.Builder setBackgroundColor(int backgroundColor) {
            step.setBackgroundColor(backgroundColor);
            return this;
        }

        public PermissionStep.Builder setPermissions(String[] permissions) {
            step.permissions = permissions;
            return this;
        }

        public PermissionStep.Builder setView(int viewType) {
            step.setViewType(viewType);
            return this;
        }
    }
}
