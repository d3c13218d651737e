/*
 * Groups callback contracts as nested interfaces, each declaring a single method. Most come in
 * Activity/Fragment pairs that pass a String one way or the other, covering songs, followers,
 * following, library, profile and notifications. IStartActivity is the exception and hands over an
 * Intent.
 */
package com.evromex.config;

import android.content.Intent;

public class Interfaces {


    /**
     * An implementer receives a String from whoever holds a reference to it; FragmentCommunicator
     * is the same contract in the other direction.
     */
    public interface ActivityCommunicator {
        public void passDataTOActivity(String data);
    }

    public interface FragmentCommunicator {
        public void passDataToFragment(String data);
    }

    /**
     * The four numbered Song pairs share one shape and differ only in method name, so a single
     * class can implement several of them without their methods clashing.
     */
    public interface ActivitySong1 {
        public void passDataActivitySong1(String data);
    }

    public interface FragmentSong1 {
        public void passDataFragmentSong1(String data);
    }


    public interface ActivitySong2 {
        public void passDataActivitySong2(String data);
    }

    public interface FragmentSong2 {
        public void passDataFragmentSong2(String data);
    }

    public interface ActivitySong3 {
        public void passDataActivitySong3(String data);
    }

    public interface FragmentSong3 {
        public void passDataFragmentSong3(String data);
    }


    public interface ActivitySong4 {
        public void passDataActivitySong4(String data);
    }

    public interface FragmentSong4 {
        public void passDataFragmentSong4(String data);
    }

    public interface ActivityFollower {
        public void passDataActivityFollower(String data);
    }

    public interface FragmentFollower {
        public void passDataFragmentFollower(String data);
    }

    public interface ActivityFollowing {
        public void passDataActivityFollowing(String data);
    }

    public interface FragmentFollowing {
        public void passDataFragmentFollowing(String data);
    }

    public interface ActivityLibrary {
        public void passDataActivityLibrary(String data);
    }

    public interface FragmentLibrary {
        public void passDataFragmentLibrary(String data);
    }

    public interface ActivityProfile {
        public void passActivityProfile(String data);
    }

    public interface FragmentProfile {
        public void passFragmentProfile(String data);
    }

    public interface ActivityNotification {
        public void passActivityNotification(String data);
    }

    public interface FragmentNotification {
        public void passFragmentNotification(String data);
    }

    /**
     * The parameter is an Intent, not a String. In an Activity, onStart(Intent) is an overload
     * alongside the no-argument lifecycle onStart(), not an override of it.
     */
    public interface IStartActivity {
        public void onStart(Intent item);
    }

}
