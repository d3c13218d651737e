/*
 * Stand-in for the Cast framework's CastMediaOptions (play-services-cast-framework needs Google
 * Play services' module, not on this host; no cast device is here): the options, kept as given.
 */
package com.google.android.gms.cast.framework.media;

/**
 * Copies the builder's two fields at build(), so a builder left unset gives default
 * NotificationOptions and a null expanded controller class name.
 */
public class CastMediaOptions {

    private final NotificationOptions notificationOptions;
    private final String expandedControllerActivityClassName;

    private CastMediaOptions(Builder builder) {
        this.notificationOptions = builder.notificationOptions;
        this.expandedControllerActivityClassName = builder.expandedControllerActivityClassName;
    }

    public NotificationOptions getNotificationOptions() {
        return notificationOptions;
    }

    public String getExpandedControllerActivityClassName() {
        return expandedControllerActivityClassName;
    }

    public static final class Builder {
        private NotificationOptions notificationOptions = new NotificationOptions.Builder().build();
        private String expandedControllerActivityClassName;

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            this.notificationOptions = notificationOptions;
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            this.expandedControllerActivityClassName = className;
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions(this);
        }
    }
}
