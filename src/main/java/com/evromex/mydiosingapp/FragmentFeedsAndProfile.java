/*
 * Hosts the bottom navigation of the main screen. onCreateView adds five tab fragments to one
 * container once. The item listener then hides the tab named by the static activeFragmentTag,
 * shows the chosen one, and updates the title and search bar through listeners that the host sets.
 * Some items don't switch tabs; depending on Global flavor checks, they open chat, packages,
 * email, a URL or the dialer. setNavigationItemSelectedListener and setSearchBarChangeListener
 * must be called before any tab is picked, because the listener uses both without null checks.
 * onResume moves the selection back to home on booth and B2B builds, and Picasso replaces the
 * profile item's icon with the user's picture.
 */
package com.evromex.mydiosingapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evromex.chats.ChatActivity;
import com.evromex.config.Global;
import com.evromex.library.CircleTransformation;
import com.evromex.library.Dialog;
import com.evromex.library.Helper;
import com.evromex.model.CallWaiterRoute;
import com.evromex.model.ModelPackage;
import com.evromex.packages.MusictainmentPackagesActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Objects;

/**
 * Keeps every tab alive and toggles visibility, so each tab keeps its scroll and data state while
 * hidden.
 */
public class FragmentFeedsAndProfile extends Fragment {

    /**
     * The tab fragments are built with this instance and added under the tags below. When
     * switching, the listener shows these fields, not the instances it looked up by tag.
     */
    private final Fragment fragmentHome = new FragmentParentSong();
    private final Fragment fragmentExplore = new FragmentExplore();
    private final Fragment fragmentMyFriends = new FragmentParentFeed();
    private final Fragment fragmentNotification = new FragmentParentNotification();
    /**
     * Not final because it depends on the flavor; onCreate assigns it before onCreateView adds it.
     */
    private Fragment fragmentMyProfile;

    private final static String TAG = "FragmentFeedsAndProfile";
    private final static String HOME_TAG = "HOME";
    private final static String EXPLORE_TAG = "EXPLORE";
    private final static String MY_FRIENDS_TAG = "MY_FRIENDS";
    private final static String MY_PROFILE_TAG = "MY_PROFILE";
    private final static String NOTIFICATION_TAG = "NOTIFICATION";
    /**
     * Menu position of the last tab shown by home (0), notifications (3) or profile (4). The Glamz
     * friends check re-checks this position after unchecking item 1. Friends, explore and the
     * default branch leave it unchanged.
     */
    private int lastIndex = 0;

    /**
     * Static, so every instance shares it and it outlives recreation; onCreateView resets it to
     * HOME_TAG. The listener hides whatever fragment is found under it before showing the new tab.
     */
    private static String activeFragmentTag = HOME_TAG;

    private BottomNavigationView navigationView;
    private NavigationTitleTextChangeListener mTitleTextChangeListener;
    private SearchBarChangeListener mSearchBarChangeListener;
    /**
     * Picasso holds a Target only weakly, so this field keeps the profile icon callback reachable
     * until the image arrives.
     */
    private Target profileIconTarget;

    /**
     * Returning true marks the tapped item as checked and returning false leaves the selection as
     * it was. False is returned only when nothing is found under activeFragmentTag.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = (@NonNull MenuItem item) -> {
        Global.menu = 10;
        Fragment fragmentActiveFragment = null;
        // This is the tab being left. If the manager has nothing under the current tag, the click
        // is ignored and the item stays unselected.
        fragmentActiveFragment = Objects.requireNonNull(getFragmentManager()).findFragmentByTag(activeFragmentTag);
        if (fragmentActiveFragment == null) {
            return false;
        }

        if (Global.isGlamz() || Global.isMydiosingBooth() ||Global.isB2B()) {
            Helper.dismissTooltips();
        }

        switch (item.getItemId()) {
            case R.id.navigation_home:
                Fragment fragmentHome;
                // 0 is the home item's menu position; it is stored so the Glamz friends check can
                // re-check it.
                lastIndex = 0;
                fragmentHome = Objects.requireNonNull(getFragmentManager()).findFragmentByTag(HOME_TAG);
                if (fragmentHome != null) {
                    activeFragmentTag = HOME_TAG;
                    // Hiding and showing, instead of replacing, keeps both fragments and their
                    // views in the manager.
                    getFragmentManager().beginTransaction()
                            .hide(fragmentActiveFragment)
                            .show(fragmentHome)
                            .commit();

                    Global.submenu_feeds_explore_notif_profile = 0;
                    // Home shows the search bar; the friends, notification and profile branches
                    // hide it again.
                    mSearchBarChangeListener.onVisibilityChanged(View.VISIBLE);
                    mSearchBarChangeListener.onHintChanged(" Search Artist or Song's Title...");
                    mTitleTextChangeListener.onTitleTextChanged(getString(R.string.recording));
                }
                break;
            case R.id.navigation_chat:
                // Chat opens as its own activity and the tab stays as it was. The text colors are
                // reset to the unchecked list, and the break still returns true.
                navigationView = getActivity().findViewById(R.id.bnv);
                navigationView.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.menu_text_unchecked));
                startActivity(new Intent(getContext().getApplicationContext(), ChatActivity.class));
                break;
            case R.id.navigation_call_waiter:
                // Talutala builds show a two-button dialog and return true at once; the dialog
                // callbacks do the rest later.
                if (Global.isTalutala()) {
                    String msg = "Add more excitement?";
                    String title = "Customer Care";
                    String positiveLabel = "Singing Packages";
                    String negativeLabel = "Cancel";
                    Dialog.showMessage(getActivity(), msg, title, positiveLabel, negativeLabel, new Dialog.ICallbackDialog() {
                        // The negative callback resets the item text colors and opens
                        // MusictainmentPackagesActivity.
                        @Override
                        public void onNegativeButtonClicked(DialogInterface dialog) {
                            // Lanjut buka Packages
                            navigationView = getActivity().findViewById(R.id.bnv);
                            navigationView.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.menu_text_unchecked));
                            startActivity(new Intent(getContext().getApplicationContext(), MusictainmentPackagesActivity.class));

                        }

                        // The positive callback opens an email chooser addressed to the
                        // contact_us_mydiosing_booth string resource.
                        @Override
                        public void onPositiveButtonClicked(DialogInterface dialog) {
                            //Kirim Feedback ke email yg udah ditentukan
                            String emailAddress = getString(R.string.contact_us_mydiosing_booth);
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", emailAddress, null));
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback:");
                            startActivity(Intent.createChooser(intent, "Send feedback using:"));
                        }
                    });

                    return true;
                } else if (Global.isMydiosingBooth() || Global.isB2B()) {
                    String msg = "Add more excitement?";
                    String title = "F&B";
                    String positiveLabel = "Singing Packages";
                    String negativeLabel = "Cancel";
                    Dialog.showMessage(getActivity(), msg, title, positiveLabel, negativeLabel, new Dialog.ICallbackDialog() {
                        @Override
                        public void onNegativeButtonClicked(DialogInterface dialog) {
                            navigationView = getActivity().findViewById(R.id.bnv);
                            navigationView.setItemTextColor(ContextCompat.getColorStateList(getActivity(), R.color.menu_text_unchecked));
                            startActivity(new Intent(getContext().getApplicationContext(), MusictainmentPackagesActivity.class));
                        }

                        // The positive callback routes the call-waiter request by matching the
                        // referrer against routes held in remote config.
                        @Override
                        public void onPositiveButtonClicked(DialogInterface dialog) {

                            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                            // fetch() runs asynchronously and isn't awaited, so getString returns
                            // the currently activated values, which may come from an earlier
                            // fetch.
                            firebaseRemoteConfig.fetch();
                            String callWaiterRouter = firebaseRemoteConfig.getString(getString(R.string.call_waiter_destination));
                            // This stored value, with a default of "0", only decides whether a
                            // notice comes first. The route itself is matched with
                            // Global.getReferrerId().
                            String referrer = Helper.readString("referrer_id", "0");

                            CallWaiterRoute callWaiterRoute = CallWaiterRoute.getCallWaiterRouterMatchedReferrerId(callWaiterRouter, Global.getReferrerId());
                            // With no route for this referrer, onResume is called so the checked
                            // item goes back to home.
                            if (callWaiterRoute == null) {
                                Log.i("190401", "referrerId doesn't match with any route");
                                onResume();
                                return;
                            }

                            Log.i("190401", "route: " + callWaiterRoute);
                            // The route's action picks the channel: "view" opens value as a URL
                            // and "dial" opens the dialer with value as the number. Any other
                            // action does nothing.
                            if (callWaiterRoute.action.equals("view")) {  //call waiter route digunakan dengan apa (Gojek, WA, etc)
                                // Referrers "0" and "1" (including the default when none is
                                // stored) see a notice before the URL opens. Cancelling it resets
                                // the selection through onResume.
                                if (referrer.equals("0") ||
                                        referrer.equals("1")) {
                                    Dialog.showMessage(getActivity(),
                                            "Call waiter will be redirected to GOJEK App. " +
                                                    "Please make sure the GOJEK App is installed on your device.",
                                            "Ok", "Cancel", new Dialog.ICallbackDialog() {
                                                @Override
                                                public void onNegativeButtonClicked(DialogInterface dialog) {
                                                    onResume();
                                                }

                                                @Override
                                                public void onPositiveButtonClicked(DialogInterface dialog) {
                                                    Helper.launchUrl(getActivity(), callWaiterRoute.value);
                                                }
                                            });
                                } else {
                                    Helper.launchUrl(getActivity(), callWaiterRoute.value);
                                }
                            } else if (callWaiterRoute.action.equals("dial")) {
                                // For a value of 12345 the dialer opens prefilled with tel:12345;
                                // ACTION_DIAL doesn't place the call itself.
                                Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callWaiterRoute.value));
                                startActivity(dial);
                            }
                        }

                    });

                    return true;
                } else {
                    // Other builds go straight to Helper.dialIntent, and the break makes the
                    // listener return true.
                    Helper.dialIntent(getActivity());
                }
                break;
            case R.id.navigation_my_friends:
                // On Glamz the friends item doesn't switch tabs. It checks the stored QR code, and
                // a progress dialog stays up until checkUnlockSongisValid calls back.
                if (Global.isGlamz()) {
                    String qrcode = Helper.readString("QR_CODE", "");
                    ProgressDialog progressDialog;
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getActivity().getString(R.string.loading_data));
                    progressDialog.show();
                    ModelPackage.checkUnlockSongisValid(qrcode, (isValid, throwable) -> {
                        progressDialog.dismiss();
                        // In portrait, item 1 is unchecked and the item at lastIndex is checked
                        // again, so the highlight returns to the last real tab. For example, after
                        // notifications, item 3 is re-checked. This runs before the activity check
                        // below.
                        if (Global.isGlamz() && !ScreenParent.isLandscape) {
                            Menu menu = navigationView.getMenu();
                            MenuItem myFriendsItem = menu.getItem(1);
                            myFriendsItem.setChecked(false);
                            MenuItem lastItem = menu.getItem(lastIndex);
                            lastItem.setChecked(true);
                        }
                        // The callback may arrive after the fragment was detached; in that case
                        // the result is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        // A valid code asks the hosting ScreenParent's mydioPos for the
                        // call-waiter status; the cast assumes the activity is a ScreenParent. An
                        // invalid code or a failed check opens the dial intent.
                        if (isValid) {
                            ((ScreenParent) getActivity()).mydioPos.checkCallWaiterStatus();
                        } else
                            Helper.dialIntent(getActivity());
                    });
                } else {
                    // Other builds switch to the friends tab. The lookup only confirms that
                    // MY_FRIENDS_TAG exists, and the field fragmentMyFriends is what gets shown.
                    Fragment fragmentMyFriends;
                    fragmentMyFriends = Objects.requireNonNull(getFragmentManager()).findFragmentByTag(MY_FRIENDS_TAG);
                    if (fragmentMyFriends != null) {
                        activeFragmentTag = MY_FRIENDS_TAG;

                        getFragmentManager().beginTransaction()
                                .hide(fragmentActiveFragment)
                                .show(this.fragmentMyFriends)
                                .commit();

                        Global.submenu_feeds_explore_notif_profile = 1;
                        mSearchBarChangeListener.onVisibilityChanged(View.GONE);
                        mTitleTextChangeListener.onTitleTextChanged(getString(R.string.feeds));
                    }
                }
                break;
            case R.id.navigation_notifications:
                Fragment fragmentNotification;
                // Notifications and profile follow the same pattern as friends and also record
                // their menu position in lastIndex.
                lastIndex = 3;
                fragmentNotification = Objects.requireNonNull(getFragmentManager()).findFragmentByTag(NOTIFICATION_TAG);
                if (fragmentNotification != null) {
                    activeFragmentTag = NOTIFICATION_TAG;

                    getFragmentManager().beginTransaction()
                            .hide(fragmentActiveFragment)
                            .show(this.fragmentNotification)
                            .commit();

                    Global.submenu_feeds_explore_notif_profile = 3;
                    mSearchBarChangeListener.onVisibilityChanged(View.GONE);
                    mTitleTextChangeListener.onTitleTextChanged(getString(R.string.notification));
                }
                break;
            case R.id.navigation_myprofile:
                Fragment fragmentMyProfile;
                lastIndex = 4;
                fragmentMyProfile = Objects.requireNonNull(getFragmentManager()).findFragmentByTag(MY_PROFILE_TAG);
                if (fragmentMyProfile != null) {
                    activeFragmentTag = MY_PROFILE_TAG;

                    getFragmentManager().beginTransaction()
                            .hide(fragmentActiveFragment)
                            .show(this.fragmentMyProfile)
                            .commit();

                    Global.submenu_feeds_explore_notif_profile = 4;
                    mSearchBarChangeListener.onVisibilityChanged(View.GONE);
                    mTitleTextChangeListener.onTitleTextChanged(getString(R.string.profile));
                }
                break;
            // Unknown item ids fall back to the home tab without changing lastIndex or the search
            // bar visibility.
            default:
                Fragment fragmentHomeDefault;
                fragmentHomeDefault = Objects.requireNonNull(getFragmentManager()).findFragmentByTag(HOME_TAG);
                if (fragmentHomeDefault != null) {
                    activeFragmentTag = HOME_TAG;
                    getFragmentManager().beginTransaction()
                            .hide(fragmentActiveFragment)
                            .show(this.fragmentHome)
                            .commit();

                    Global.menu = 10;
                    Global.submenu_feeds_explore_notif_profile = 0;
                    mTitleTextChangeListener.onTitleTextChanged(getString(R.string.recording));
                }
        }

        // Tab switches, chat, the plain dial fallback and the Glamz check all end here, so the
        // tapped item becomes the checked one.
        return true;
    };

    /**
     * Stores the title listener and hands the same one to the home fragment. The cast holds
     * because fragmentHome is created as FragmentParentSong.
     */
    void setNavigationItemSelectedListener(NavigationTitleTextChangeListener listener) {
        mTitleTextChangeListener = listener;

        ((FragmentParentSong) fragmentHome).setNavigationItemSelectedListener(listener);
    }

    /**
     * Stores the search bar listener and forwards it to the home fragment, so both react to the
     * same search bar.
     */
    void setSearchBarChangeListener(SearchBarChangeListener listener) {
        mSearchBarChangeListener = listener;

        ((FragmentParentSong) fragmentHome).setSearchBarChangeListener(listener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The profile fragment is created here, before onCreateView adds it under MY_PROFILE_TAG.
        if (Global.isGlamz()) {
            fragmentMyProfile = new GlamzProfileFragment();
        } else {
            fragmentMyProfile = new FragmentParentProfile();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feeds_and_profile, container, false);
        // The navigation bar belongs to the activity's layout, not to this fragment's view. If it
        // is absent, no item listener or profile icon is set.
        navigationView = getActivity().findViewById(R.id.bnv);
        if (navigationView != null) {
            navigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        }

        // All five tabs are added once to the same container, and only home is left visible. The
        // tags let the listener find them later. In landscape, home goes to this fragment's child
        // manager; in portrait, every tab goes to the activity's manager. An instance restored after
        // the screen turned adds none, as ScreenParent replaces it; tabs that an earlier instance
        // left in the manager are removed first, so each tag names one tab.
        if (savedInstanceState == null) {
            for (String tag : new String[]{HOME_TAG, EXPLORE_TAG, MY_FRIENDS_TAG, NOTIFICATION_TAG, MY_PROFILE_TAG}) {
                Fragment old = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
                if (old != null)
                    getActivity().getSupportFragmentManager().beginTransaction().remove(old).commit();
            }
            if (ScreenParent.isLandscape) {
                getChildFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentHome, HOME_TAG).commit();
                getFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentExplore, EXPLORE_TAG).hide(fragmentExplore).commit();
                getFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentMyFriends, MY_FRIENDS_TAG).hide(fragmentMyFriends).commit();
                getFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentNotification, NOTIFICATION_TAG).hide(fragmentNotification).commit();
                getFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentMyProfile, MY_PROFILE_TAG).hide(fragmentMyProfile).commit();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentHome, HOME_TAG).commit();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentExplore, EXPLORE_TAG).hide(fragmentExplore).commit();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentMyFriends, MY_FRIENDS_TAG).hide(fragmentMyFriends).commit();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentNotification, NOTIFICATION_TAG).hide(fragmentNotification).commit();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentMyProfile, MY_PROFILE_TAG).hide(fragmentMyProfile).commit();
            }
        }
        // Reset on every view creation, including restores, so the listener's next lookup starts
        // from home.
        activeFragmentTag = HOME_TAG;

        if (navigationView != null) {
            // A null tint list lets the profile picture keep its own colors instead of the menu
            // tint.
            navigationView.setItemIconTintList(null);
            final Menu menu = navigationView.getMenu();
            // Loads the picture at Global.uriProfil, crops it to a circle, and sets it as the
            // profile item's icon; menu is captured once for all three callbacks.
            Picasso.get().
                    load(Global.uriProfil).
                    transform(new CircleTransformation()).
                    into(profileIconTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Callbacks can arrive after the user has left the screen.
                            // getResources throws IllegalStateException when the fragment isn't
                            // attached, hence the checks and the catch.
                            if (getActivity() != null && !getActivity().isFinishing()
                                    && !isDetached()) {
                                try {
                                    Drawable d = new BitmapDrawable(getResources(), bitmap);
                                    menu.findItem(R.id.navigation_myprofile).setIcon(d);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            // If the load fails, the profile item falls back to the bundled
                            // bnv_profile_icon.
                            try {
                                menu.findItem(R.id.navigation_myprofile).setIcon(getResources().getDrawable(R.drawable.bnv_profile_icon));
                            } catch (IllegalStateException exception) {
                                exception.printStackTrace();
                            }
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            // The bundled icon is also shown while the load is pending, so the
                            // item never shows the stale menu icon.
                            try {
                                menu.findItem(R.id.navigation_myprofile).setIcon(getResources().getDrawable(R.drawable.bnv_profile_icon));
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only booth and B2B builds in portrait reset the selection; landscape and other builds
        // keep whatever item is checked.
        if (!(Global.isMydiosingBooth() || Global.isB2B()) || ScreenParent.isLandscape)
            return;
        // The call-waiter dialog callbacks also call this directly to undo a selection that led
        // nowhere.
        Menu menu = navigationView.getMenu();
        MenuItem callWaiterItem = menu.getItem(1);
        // Positions 1 and 3 are read as the call-waiter and notification items.
        MenuItem notificationItem = menu.getItem(3);

        if (callWaiterItem.isChecked() || notificationItem.isChecked()) {
            callWaiterItem.setChecked(false);
            notificationItem.setChecked(false);

            // Clicking the home item's view runs the selection listener, which shows the home tab
            // and restores the title and search bar. Item 0 is then checked explicitly.
            navigationView.findViewById(R.id.navigation_home).performClick();
            Menu navMenu = navigationView.getMenu();
            MenuItem item = navMenu.getItem(0);
            item.setChecked(true);
        }
    }
}
