/*
 * Stand-in for ExoPlayer 2.8's IMA extension ImaAdsLoader, written for this app. Ads are an
 * outside service not rebuilt here: the loader asks for no ad and plays none, so the content
 * plays as it would with no ad scheduled.
 */
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.Player;

public final class ImaAdsLoader {

    private Player player;

    public ImaAdsLoader(Context context, Uri adTagUri) {
    }

    /** The player whose content the ads would go with; null detaches it. */
    public void setPlayer(Player player) {
        this.player = player;
    }

    public void release() {
        player = null;
    }
}
