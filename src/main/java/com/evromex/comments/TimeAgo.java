/*
 * Turns a timestamp into a short English phrase for how long ago it was, measured against the
 * device clock.
 */
package com.evromex.comments;

public class TimeAgo {

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time){

        // Values below this are treated as seconds rather than milliseconds
        if(time < 1000000000000l){
            time *= 1000;
        }

        long now = System.currentTimeMillis();

        final long diff = now - time;
        // A time in the future gives a negative diff and lands here as "just now". Example: 75
        // minutes gives "an hour ago", and 150 minutes passes the 90-minute test and gives 150 /
        // 60 = "2 hours ago".
        if(diff < MINUTE_MILLIS){
            return "just now";
        }else if(diff < 2 * MINUTE_MILLIS){
            return "a minute ago";
        }else if(diff < 50 * MINUTE_MILLIS){
            return diff / MINUTE_MILLIS + " minutes ago";
        }else if(diff < 90 * MINUTE_MILLIS){
            return "an hour ago";
        }else if(diff < 24 * HOUR_MILLIS){
            return diff / HOUR_MILLIS + " hours ago";
        }else if(diff < 48 * HOUR_MILLIS){
            return "yesterday";
        }else {
            return diff / DAY_MILLIS + " days ago";
        }
    }

}
