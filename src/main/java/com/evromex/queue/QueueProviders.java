package com.evromex.queue;

import android.content.Context;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.evromex.cast.CastUtils;

/**
 * Counts the items of the connected session's remote cast queue, so that a first song starts a
 * new queue and later ones are appended. Unlike QueueDataProvider it keeps no detached items.
 */
public class QueueProviders {
    private static QueueProviders mInstance;
    private final Context mAppContext;

    private QueueProviders(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static synchronized QueueProviders getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new QueueProviders(context);
        }
        return mInstance;
    }

    /**
     * 0 without a connected session.
     */
    public int getCount() {
        CastSession session = CastUtils.getCastSession(mAppContext);
        RemoteMediaClient client = session != null && session.isConnected() ? session.getRemoteMediaClient() : null;
        return client != null ? client.getMediaQueue().getItemCount() : 0;
    }
}
