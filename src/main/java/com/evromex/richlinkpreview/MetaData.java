package com.evromex.richlinkpreview;

import java.util.Date;

/**
 * What a link preview shows, read from the page's meta tags. expiration is when a cached copy
 * stops being used (see utils.Utils.getMetaDataCache).
 */
public class MetaData {
    String url;
    String title;
    String description;
    String imageurl;
    String sitename;
    private Date expiration;

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }
}
