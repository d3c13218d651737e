/*
 * Stand-in for the Cast framework's NotificationOptions (play-services-cast-framework needs Google
 * Play services' module, not on this host; the stand-in shows no media notification): the options,
 * kept as given.
 */
package com.google.android.gms.cast.framework.media;

public class NotificationOptions {

    private final String targetActivityClassName;

    private NotificationOptions(Builder builder) {
        this.targetActivityClassName = builder.targetActivityClassName;
    }

    public String getTargetActivityClassName() {
        return targetActivityClassName;
    }

    public static final class Builder {
        private String targetActivityClassName;

        public Builder setTargetActivityClassName(String className) {
            this.targetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(this);
        }
    }
}
