/*
 * Static advert image tables built from drawable resources through Helper, plus an item type for
 * clips that compares by id.
 */
package com.evromex.model;

import com.evromex.library.Helper;
import com.evromex.mydiosingapp.R;

public class ModelAds {
	/**
	 * Index 0 holds an empty string, so the six adverts sit at indices 1 to 6.
	 */
	public static String[] slider = new String[] {
			"",
			Helper.getUrlFromResource(R.drawable.advert1),
			Helper.getUrlFromResource(R.drawable.advert2),
			Helper.getUrlFromResource(R.drawable.advert3),
			Helper.getUrlFromResource(R.drawable.advert4),
			Helper.getUrlFromResource(R.drawable.advert5),
			Helper.getUrlFromResource(R.drawable.advert6)
	};
	public static String[] slideListen = new String[] {
			"",
			Helper.getUrlFromResource(R.drawable.advert1),
			Helper.getUrlFromResource(R.drawable.advert2),
			Helper.getUrlFromResource(R.drawable.advert3),
			Helper.getUrlFromResource(R.drawable.advert4),
			Helper.getUrlFromResource(R.drawable.advert5),
			Helper.getUrlFromResource(R.drawable.advert6)
	};
	public static final int[] ar=new int[]{};
	public static class Item {
		final String TAG="ModelAds.Item";
		public String urlClip;
		public String clipId;

    /**
     * Two items are equal when their clipId strings match; urlClip is ignored, and a null argument
     * gives false.
     */
    @Override
    public boolean equals(Object obj) {
		if(obj==null) return false;
        return ((Item) obj).clipId.equals(clipId);
    }
}
}
