package com.evromex.mydiosingapp;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.material.navigation.NavigationView;
import com.evromex.adapter.SingerAdapterPhone;
import com.evromex.adapter.SingerAdapterTablet;
import com.evromex.adapter.SongsAdapter;
import com.evromex.cast.CastUtils;
import com.evromex.cast.MydioCastListener;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.config.general;
import com.evromex.contest.VerifySongId;
import com.evromex.library.Helper;
import com.evromex.model.ModelBilling;
import com.evromex.model.ModelLibrary;
import com.evromex.model.ModelNotif;
import com.evromex.model.ModelQueryLocation;
import com.evromex.model.ModelUser;
import com.evromex.model.Stream;
import com.evromex.playback.PlaybackListener;
import com.evromex.util.Security;
import com.evromex.utils.Utils;
import com.stepstone.apprating.listener.RatingDialogListener;

import it.sephiroth.android.library.tooltip.Tooltip;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ScreenParent extends GlobalActivity
        implements Interfaces.ActivityCommunicator, Interfaces.ActivitySong1, Interfaces.ActivitySong2, Interfaces.ActivitySong3
        , Interfaces.ActivitySong4, Interfaces.ActivityFollower, Interfaces.ActivityFollowing,
        Interfaces.ActivityLibrary, Interfaces.ActivityProfile, Interfaces.ActivityNotification,
        ModelLibrary.IModelLibrary, DatabaseConfig.IRunTaskRecordingNotif.Read,
        DatabaseConfig.IRunTaskRecordingNotif.Add, DatabaseConfig.IRunTaskRecordingNotif.GetAll,
        ModelNotif.IModelNotif, DatabaseConfig.IRunTask.Read, DatabaseConfig.IRunTask.Add,
        DatabaseConfig.IRunTask.GetAll, PurchasesUpdatedListener, Player.EventListener,
        MediaPlayer.OnCompletionListener, MediaController.MediaPlayerControl, SingerAdapterPhone.OnItemClickListener,
        SongsAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, MydioCastListener, AdsMediaSource.MediaSourceFactory, PlaybackListener,
        SingerAdapterTablet.OnItemClickListener, NavigationTitleTextChangeListener, SearchBarChangeListener,
        ModelQueryLocation.IModelQueryLocation, VerifySongId.VerifySongBeforePlaybackListener, ModelUser.IModelMyProfile, Stream.IStream, RatingDialogListener {
    BillingClient billingClient;
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    int pis;
    int pos;
    List<ModelLibrary.Item> mListLibrary;
    List<ModelNotif.Item> mListNotif;
    private int totalBadge;
    private AppCompatActivity app;
    private NavigationView nvDrawer;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout mDrawer;
    private TextView titleTextView;
    private TextView textTimer;
    private Toolbar toolbar;
    public static boolean isLandscape;
    private MenuItem mediaRouteMenuItem;
    private IntroductoryOverlay mIntroductoryOverlay;
    private CastSession mCastSession;
    private MenuItem mQueueMenuItem;
    private boolean isTooltipShown;
    private double screenSize;
    public static boolean isKaraoke;
    Menu menuToolbar, menu_item;

    /**
     * Entry point for a subscription query result. Nothing happens if the client has been released
     * or the query did not return OK. A non-empty list stores and reports only its first purchase.
     * An empty list clears the stored subscription.
     */
    private void onQuerySubscriptionPurchasesFinished(
            BillingResult billingResult, List<Purchase> purchases) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }

        // Update the UI and purchases inventory with new list of purchases
        if (purchases.size() != 0) {
            Helper.writeSubscriptionPref(purchases.get(0));
            if (Utils.isGoogleSubscriptionActive()) {
                // The backend is called only while the stored status flag does not read as
                // success. postToBackend and updateToBackend rewrite that flag from their
                // callbacks, so a failed call is tried again on the next query.
                if(!Helper.readBoolean("SUBSCRIPTION_BACKEND_STATUS", general.BACKEND_SUCCESS)){
                    postToBackend(purchases.get(0), BillingClient.SkuType.SUBS, "SUBSCRIPTION_BACKEND_STATUS");
                    if (!Helper.readSubsciptionPref().equals(purchases.get(0)))
                        updateToBackend(purchases.get(0), BillingClient.SkuType.SUBS, "SUBSCRIPTION_BACKEND_STATUS");
                }
            }
            // Sends the same list through the normal purchase path, so each entry is
            // signature-checked and then consumed or acknowledged.
            onPurchasesUpdated(BillingResult.newBuilder().build(), purchases);
        } else {
            Helper.clearSubscriptionPref();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            responseCode = billingResult.getResponseCode();
        }
    }

    /**
     * Booth and B2B builds skip the signature check and consume the purchase, so it can be bought
     * again. All other builds verify the signature and acknowledge an unacknowledged purchase
     * once. Pending and unspecified purchases are left untouched.
     */
    private void handlePurchase(Purchase purchase) {
        if (!Global.isMydiosingBooth() && !Global.isB2B()) {
            if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature()))
                return;
        }

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (Global.isMydiosingBooth() || Global.isB2B()) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                // Backend verification and the user reload run only after a successful consume. A
                // failed consume records nothing.
                ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        ModelBilling.verifyBillingMusictainment(purchase);
                        getDetailUser();
                    }
                };

                billingClient.consumeAsync(consumeParams, listener);
            } else {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // Acknowledging is asynchronous and reports to
                    // acknowledgePurchaseResponseListener. The query below starts without waiting
                    // for that result.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                    querySubscriptionPurchases();
                }
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
        }
    }

    /**
     * post billing to backend
     */
    public void postToBackend(Purchase purchase, String type, String keyPref) {
        // Only the first SKU of the purchase is sent. The result goes to the keyPref flag as
        // success or failure.
        ModelBilling.doBillingInit(purchase.getPurchaseToken(),
                Global.userId, purchase.getSkus().get(0), type, (billingResponse, e) -> {
                    if (e == null)
                        Helper.writeBoolean(keyPref, general.BACKEND_SUCCESS);
                    else
                        Helper.writeBoolean(keyPref, general.BACKEND_FAILED);
                });
    }

    /**
     * update billing on backend
     */
    public void updateToBackend(Purchase purchase, String type, String keyPref) {
        ModelBilling.updateBillingInit(purchase.getPurchaseToken(),
                Global.userId, purchase.getSkus().get(0), type, (billingResponse, e) -> {
                    if (e == null)
                        Helper.writeBoolean(keyPref, general.BACKEND_SUCCESS);
                    else
                        Helper.writeBoolean(keyPref, general.BACKEND_FAILED);
                });
    }

    /**
     * Checks the signed purchase JSON against the Base64 public key below. A false result makes
     * handlePurchase drop the purchase.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        String BASE_64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlEYAi/jVEKpgKySFRamY4jNxfRRW4m+8bScQalSxvV8koFhdoECY7qyouHjm1ByvtjXxBMAIparjpU3HS2neQsh0PYQZnd5mEaZQVTCYefNzht7EXZdDVL17p0nHT/AqD/FoRDse/FbttECzAqCv6dqyNx1J8NaqlPxLvMb9pRSQuaBwHfYyU3MmFuzB/dkAFq0CvEf12BwpbbJwT+ksKacGqYFq7HlqYMcLsiN92UjQilrzz/liIMj4slUYWsvi22F1DmNTAGRYwUaBA+RCv1DCCKluQNQWHhaMhLTrbbp4bRirWMVhj0QTWUS3a1AzQYNmyVwJem2UgJ+i3QVupwIDAQAB";

        return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
    }

    /**
     * Each notification is looked up locally by id. pis is set before each read, and onRead takes
     * the item to insert from mListNotif at index pis.
     */
    @Override
    public void onQueryAllNotif(List<ModelNotif.Item> arrayListNotif, int page, int pageCount, Exception e) {
        if (e == null) {
            mListNotif = arrayListNotif;
            for (int i = 0; i < arrayListNotif.size(); i++) {
                DatabaseConfig db = new DatabaseConfig(AppMain.getContext(), String.valueOf(arrayListNotif.get(i).notifId));
                pis = i;
                db.readNotif(ScreenParent.this);
            }
        }
    }

    @Override
    public void onRead(SQLException ex, DatabaseConfig.Item.Notif notif) {
        // A stored row only advances the completion check. A missing row, or a read error, inserts
        // the server item instead.
        if (ex == null && notif != null) {
            kalkulasi();
        } else {
            //ditambah ke sqlite
            DatabaseConfig db = new DatabaseConfig(AppMain.getContext(),
                    String.valueOf(mListNotif.get(pis).notifId),
                    String.valueOf(mListNotif.get(pis).toId),
                    String.valueOf(mListNotif.get(pis).fromId),
                    mListNotif.get(pis).type,
                    mListNotif.get(pis).statusRead);
            db.addNotif(ScreenParent.this);
        }
    }

    @Override
    public void onAddNotif(SQLiteConstraintException ex, String query) {
        // Only a successful insert counts toward completion. A constraint failure stops here, so
        // the badge is not refreshed.
        if (ex == null) {
            kalkulasi();
        }
    }

    /**
     * Same scheme as the notification query, keyed by recordingId, with pos as the index into
     * mListLibrary.
     */
    @Override
    public void onQueryAll(List<ModelLibrary.Item> arrayList, int page, int pageCount, Exception e) {
        if (e == null) {
            mListLibrary = arrayList;
            for (int i = 0; i < arrayList.size(); i++) {
                DatabaseConfig db = new DatabaseConfig(AppMain.getContext(), arrayList.get(i).recordingId);
                pos = i;
                db.readRecNotif(ScreenParent.this);
            }
        }
    }

    @Override
    public void onRead(SQLException ex, DatabaseConfig.Item.RecNotif item) {
        if (ex == null && item != null) {
            kalkulasi();
        } else {
            DatabaseConfig db = new DatabaseConfig(AppMain.getContext(),
                    mListLibrary.get(pos).recordingId,
                    String.valueOf(mListLibrary.get(pos).userId),
                    String.valueOf(mListLibrary.get(pos).songId),
                    mListLibrary.get(pos).isRead);
            db.addRecNotif(ScreenParent.this);
        }
    }

    @Override
    public void onAdd(SQLiteConstraintException ex, String query) {
        if (ex == null) {
            kalkulasi();
        }
    }

    /**
     * Both mListLibrary and mListNotif are read here, so both queries must have delivered a list
     * before any database callback runs. The full table is loaded only once the index reaches the
     * last item. With 5 items that happens at index 4, after which the index goes back to 0. An
     * empty list gives a target of -1, which is never reached.
     */
    private void kalkulasi()
    {
        if (pos == mListLibrary.size() - 1) {
            DatabaseConfig db = new DatabaseConfig(this);
            db.getAllRecNotif(ScreenParent.this);
            pos = 0;
        }

        if (pis == mListNotif.size() - 1) {
            DatabaseConfig db = new DatabaseConfig(this);
            db.getAllNotif(ScreenParent.this);
            pis = 0;
        }
    }

    @Override
    public void onGetAll(SQLException ex, int rows, List<DatabaseConfig.Item.RecNotif> arrayList) {
        if (ex == null) {
            // The row count from the local table becomes the badge value for that menu.
            addBulletMenu(rows, R.id.navigation_myprofile);
        }
    }

    @Override
    public void onGetAllNotif(SQLException ex, int rows, List<DatabaseConfig.Item.Notif> arrayList) {
        addBulletMenu(rows, R.id.navigation_notifications);
    }

    private void addBulletMenu(int number, int menu) {
        setHamburgerIcon();
    }

    private void setHamburgerIcon() {
        if (totalBadge > 0) {
            toolbar.setNavigationIcon(R.drawable.ic_normal_burger);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_normal_burger);
        }
    }

    /**
     * The toolbar must be the action bar before the toggle is built on it. syncState runs after
     * the listener is attached, so the icon matches the drawer's current state.
     */
    private void initUI() {
        setSupportActionBar(toolbar);

        setDrawerContent(nvDrawer);

        drawerToggle = setDrawerToggle();
        // Tie DrawerLayout events to the ActionBarToggle
        mDrawer.addDrawerListener(drawerToggle);

        drawerToggle.syncState();
    }

    private ActionBarDrawerToggle setDrawerToggle() {
        // app must be assigned before initUI runs, because the toggle is created for that
        // activity.
        return new ActionBarDrawerToggle(app, mDrawer, toolbar, R.string.drawer_open, R.string.drawer_close);
    }

    private void setDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            selectDrawerItem(menuItem);
            return true;
        });
    }

    /**
     * LOGIN_BY is re-read from preferences on every click. Guests get only listen and
     * subscription; any other item shows the notice. For non-guests, call waiter, setting and
     * subscription leave fragmentClass null, so the current fragment stays.
     */
    private void selectDrawerItem(MenuItem menuItem) {
        Global.LOGINBY = Helper.readString("LOGIN_BY", "");
        // Pick the fragment to show based on the clicked nav item
        Class fragmentClass = null;
        Intent i;
        if (!Objects.equals(Global.LOGINBY, "guest")) {
            switch (menuItem.getItemId()) {
                case R.id.call_waiter:
                    mydioPos.checkCallWaiterStatus();
                    break;

                // Opens the scanner and also switches the screen underneath to the feeds fragment.
                case R.id.qr_scanner:
                    i = new Intent(ScreenParent.this, ScannerActivity.class);

                    startActivity(i);
                    fragmentClass = FragmentFeedsAndProfile.class;
                    titleTextView.setText(R.string.recording);
                    break;

                case R.id.setting:
                    i = new Intent(this, ScreenSetting.class);
                    startActivity(i);
                    break;

                case R.id.subscription:
                    Intent i1 = new Intent(this, ScreenBilling.class).putExtra("pagerPayment", 0);
                    startActivity(i1);
                    break;

                default:
                    fragmentClass = FragmentFeedsAndProfile.class;
                    titleTextView.setText(R.string.recording);
            }
        } else {
            switch (menuItem.getItemId()) {
                case R.id.listen:
                    Global.menu = 4;
                    fragmentClass = FragmentParentListens.class;
                    titleTextView.setText(R.string.listen);
                    break;

                case R.id.subscription:
                    i = new Intent(this, ScreenBilling.class).putExtra("pagerPayment", 0);
                    startActivity(i);
                    break;

                default:
                    showNotice();
            }
        }

        showFragment(fragmentClass);
        runOnUiThread(() -> {
            // Menu states 6 and 7 leave the tapped item unchecked.
            if (Global.menu == 7 || Global.menu == 6)
                menuItem.setChecked(false);
            else
                menuItem.setChecked(true);

            // Close the navigation drawer
            mDrawer.closeDrawers();
        });
        // Causes onCreateOptionsMenu to run again, rebuilding the cast, queue and timer items.
        this.invalidateOptionsMenu();
    }

    /**
     * A null class is a no-op. The class needs a public no-argument constructor for newInstance.
     */
    void showFragment(Class clazz) {
        if (clazz == null) return;
        try {
            if (!getFragmentManager().executePendingTransactions())
                return;

            Fragment fragment = (Fragment) clazz.newInstance();

            FragmentManager fManager = getSupportFragmentManager();
            FragmentTransaction transaction = fManager.beginTransaction();

            if (fragment instanceof FragmentFeedsAndProfile) {
                ((FragmentFeedsAndProfile) fragment).setNavigationItemSelectedListener(this);
                ((FragmentFeedsAndProfile) fragment).setSearchBarChangeListener(this);
            }
            // The fragment tag is the current title text. Callers set the title before calling
            // this.
            transaction.replace(R.id.flContent, fragment, titleTextView.getText().toString());

            transaction.commit();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any earlier overlay is removed first so two never stack. The overlay is posted so it is
     * built after the current menu pass, once the cast button is in place.
     */
    private void showIntroductoryOverlay() {
        if (mIntroductoryOverlay != null) {
            mIntroductoryOverlay.remove();
        }
        if ((mediaRouteMenuItem != null) && mediaRouteMenuItem.isVisible()) {
            new Handler().post(() -> {
                mIntroductoryOverlay = new IntroductoryOverlay.Builder(
                        ScreenParent.this, mediaRouteMenuItem)
                        .setTitleText(getString(R.string.introducing_cast))
                        .setOverlayColor(R.color.primary)
                        .setSingleTime()
                        .setOnOverlayDismissedListener(() -> mIntroductoryOverlay = null)
                        .build();
                mIntroductoryOverlay.show();
            });
        }
    }

    /**
     * The queue item starts hidden and is shown only while a cast session exists. Glamz, booth and
     * B2B builds hide it again further down.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menuToolbar = menu;
        menu_item = menuToolbar;

        setMenuOption(menu);

        mQueueMenuItem = menuToolbar.findItem(R.id.action_show_queue);
        mQueueMenuItem.setVisible(false);

        mCastSession = CastUtils.getCastSession(this);
        if (mCastSession != null)
        {
            mQueueMenuItem.setVisible(true);
            CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);

            // mediaRouteMenuItem is assigned only when a session exists. Otherwise it keeps its
            // earlier value, and the intro overlay is skipped while it is null.
            mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        }

        if(!Global.isMydiosingBooth() && !Global.isGlamz() && !Global.isB2B()) {
            MenuItem mediaRoute = menu.findItem(R.id.media_route_menu_item);
            MenuItem mediaRouteDisabled = menu.findItem(R.id.media_route_disabled);

            // Subscribers see the working cast button. Everyone else sees the disabled placeholder
            // in its place.
            if (Helper.isSubscription()) {
                mediaRouteDisabled.setVisible(false);
                mediaRoute.setVisible(true);
            } else {
                mediaRouteDisabled.setVisible(true);
                mediaRoute.setVisible(false);
            }
        }

        // Call waiter visibility is changed only in landscape. Portrait keeps the menu resource
        // default.
        if(isKaraoke && isLandscape) {
            menu.findItem(R.id.action_call_waiter).setVisible(true);
        }
        else if(!isKaraoke && isLandscape) {
            menu.findItem(R.id.action_call_waiter).setVisible(false);
        }

        showIntroductoryOverlay();

        if(Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B()) {
            menu.findItem(R.id.action_show_queue).setVisible(false);
            // Glamz, booth and B2B builds show a timer in the break_timer action view. Other
            // builds hide that item.
            textTimer = (TextView) menu.findItem(R.id.break_timer).getActionView();

            textTimer.setMinEms(7);
            textTimer.setGravity(Gravity.CENTER);
            Typeface typeface = ResourcesCompat.getFont(this, R.font.digital);
            textTimer.setPadding(0, 0, 0, 0);
            textTimer.setTypeface(typeface);
            textTimer.setTextSize(24f);
            textTimer.setTextColor(getResources().getColor(R.color.whitef0));
            textTimer.setBackgroundResource(R.drawable.bg_rounded_dark);

            if(isLandscape) menu.findItem(R.id.action_call_waiter).setVisible(true);
            // The flag lives on the instance, so the tooltips show once per activity even though
            // the menu is rebuilt often.
            if(!isTooltipShown){
                isTooltipShown = true;
                // The 500 ms delay gives the toolbar action views time to exist before
                // findViewById.
                new Handler().postDelayed(() -> {
                    List<View> arr_view = new ArrayList<>();
                    List<String> arr_string = new ArrayList<>();
                    List<Tooltip.Gravity> arr_position = new ArrayList<>();

                    // Strings, positions and views are matched by index and must all hold three
                    // entries. The order is timer, then call waiter or profile, then category.
                    arr_string = (Global.isTalutala()&& screenSize > 7.0)?
                            Arrays.asList("Billing activated", "Customer Care","Category"):
                            Arrays.asList("Billing activated", "Packages","Category");
                    if(screenSize > 7.0) {
                        arr_position = Arrays.asList(Tooltip.Gravity.BOTTOM, Tooltip.Gravity.BOTTOM, Tooltip.Gravity.BOTTOM);
                        View view_cw = findViewById(R.id.action_call_waiter);
                        view_cw.setPadding(0,0,0,0);
                        View view_billing = findViewById(R.id.break_timer);
                        View view_cat = findViewById(R.id.action_show_category);
                        arr_view.add(view_billing);
                        arr_view.add(view_cw);
                        arr_view.add(view_cat);
                    } else {
                        arr_position = Arrays.asList(Tooltip.Gravity.BOTTOM, Tooltip.Gravity.TOP, Tooltip.Gravity.BOTTOM);
                        // On screens of 7.0 or less, the second tooltip points at a navigation
                        // view instead of the toolbar.
                        View view_profile = !Global.isMydiosingBooth() && !Global.isB2B() ?
                                findViewById(R.id.navigation_my_friends):
                                findViewById(R.id.navigation_call_waiter);
                        View view_billing = findViewById(R.id.break_timer);
                        View view_cat = findViewById(R.id.action_show_category);
                        arr_view.add(view_billing);
                        arr_view.add(view_profile);
                        arr_view.add(view_cat);
                    }
                    Helper.showTooltips(ScreenParent.this, arr_view, arr_string, arr_position);
                }, 500);
            }
        }
        else menu.findItem(R.id.break_timer).setVisible(false);

        return true;
    }
}
