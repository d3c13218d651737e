/*
 * Stand-in for the Cast framework's CastOptions (play-services-cast-framework needs Google Play
 * services' module, not on this host; no cast device is here): the options the app's
 * OptionsProvider builds, kept as given.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CastOptions {

    private final String receiverApplicationId;
    private final List<String> supportedNamespaces;
    private final CastMediaOptions castMediaOptions;

    private CastOptions(Builder builder) {
        this.receiverApplicationId = builder.receiverApplicationId;
        this.supportedNamespaces = Collections.unmodifiableList(new ArrayList<>(builder.supportedNamespaces));
        this.castMediaOptions = builder.castMediaOptions;
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public List<String> getSupportedNamespaces() {
        return supportedNamespaces;
    }

    public CastMediaOptions getCastMediaOptions() {
        return castMediaOptions;
    }

    /**
     * This stub's Builder holds only the receiver id, the namespaces and the media options, unlike
     * the Cast framework's Builder, which also offers settings such as setResumeSavedSession and
     * setEnableReconnectionService.
     */
    public static final class Builder {
        private String receiverApplicationId = "";
        private List<String> supportedNamespaces = new ArrayList<>();
        private CastMediaOptions castMediaOptions = new CastMediaOptions.Builder().build();

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            this.receiverApplicationId = receiverApplicationId;
            return this;
        }

        public Builder setSupportedNamespaces(List<String> supportedNamespaces) {
            this.supportedNamespaces = supportedNamespaces;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
            this.castMediaOptions = castMediaOptions;
            return this;
        }

        public CastOptions build() {
            return new CastOptions(this);
        }
    }
}
