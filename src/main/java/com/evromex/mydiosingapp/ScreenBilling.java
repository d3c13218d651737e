/*
 * Hosts a two-tab subscription screen that collects subscription state from Google Play and from a
 * backend and passes it to the tab fragments through two listener interfaces. On each resume it
 * asks ModelSkus for product ids, queries Play purchases and asks ModelSubscription for
 * backend-held subscriptions. The product ids feed a Play SKU-details query once the BillingClient
 * connects. SKU and purchase queries and purchase flows go through executeServiceRequest, which
 * connects first if no connection has succeeded yet. Purchases are signature-checked,
 * acknowledged, reported to the backend and stored with Helper, and then a new purchase query and
 * SKU load refresh the tabs.
 */
package com.evromex.mydiosingapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.material.tabs.TabLayout;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.googlepay.Subscription;
import com.evromex.library.Helper;
import com.evromex.model.ModelBilling;
import com.evromex.model.ModelSkus;
import com.evromex.model.ModelSubscription;
import com.evromex.util.Security;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScreenBilling  extends AppCompatActivity implements ModelSkus.OnSkusInfoRequest, TabLayout.OnTabSelectedListener, PurchasesUpdatedListener, ModelSubscription.OnInfoRequest {
   /**
    * Passed to Security.verifyPurchase as the key for checking each purchase's signed JSON. A
    * purchase that fails the check is dropped silently in handlePurchase.
    */
   private static final String BASE_64_ENCODED_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlEYAi/jVEKpgKySFRamY4jNxfRRW4m+8bScQalSxvV8koFhdoECY7qyouHjm1ByvtjXxBMAIparjpU3HS2neQsh0PYQZnd5mEaZQVTCYefNzht7EXZdDVL17p0nHT/AqD/FoRDse/FbttECzAqCv6dqyNx1J8NaqlPxLvMb9pRSQuaBwHfYyU3MmFuzB/dkAFq0CvEf12BwpbbJwT+ksKacGqYFq7HlqYMcLsiN92UjQilrzz/liIMj4slUYWsvi22F1DmNTAGRYwUaBA+RCv1DCCKluQNQWHhaMhLTrbbp4bRirWMVhj0QTWUS3a1AzQYNmyVwJem2UgJ+i3QVupwIDAQAB";
    private static final String TAG = "ScreenBilling";

    /**
     * Implemented by the fragment on the Subscription tab and registered by PagerAdapter.getItem.
     * loadData only needs this listener to be set, but the Coda and Google callbacks need both
     * listeners.
     */
    public interface BillingPurchaseListener {
        void progressBarShow(boolean show);
        void setGoogleSkus(List<SkuDetails> skusDetails, String filterSku);
        void setCurrentSubscriptionGoogle(List<Purchase> purchases);
        void setCurrentSubscriptionCoda(List<ModelSubscription.Item> sub);
        void setNoSubscriptionCoda();
    };
    public void setBillingPurchaseListener(BillingPurchaseListener billingPurchaseListener) {
        this.billingPurchaseListener = billingPurchaseListener;
    }
    /**
     * Stays null until the pager builds the Subscription fragment, and callbacks that arrive
     * before then are dropped.
     */
    BillingPurchaseListener billingPurchaseListener;


    /**
     * Implemented by the fragment on the Information tab and registered in PagerAdapter.getItem
     * when that fragment is created.
     */
    public interface BillingInfoListener
    {
        void setActiveSubscriptionGoogle(List<Purchase> purchases);
        void setActiveSubscriptionCoda(List<ModelSubscription.Item> item);
        void setNoActiveSubscriptionCoda();
    }
    BillingInfoListener billingInfoListener;
    public void setBillingInfoListener(BillingInfoListener billingInfoListener) {
        this.billingInfoListener = billingInfoListener;
    }


    @Override
    public void onInfoRequested(List<ModelSubscription.Item> subsciptions, Exception exception) {
        // Backend subscription callback. Results are dropped if the activity is finishing or if
        // either tab fragment has not been created yet. An error only shows a toast with no retry,
        // and a null list with no error counts as having no subscription.
        if(!isFinishing() ) {
            if (billingInfoListener ==null || billingPurchaseListener==null)   return;

            if (exception == null) {
                if(subsciptions!=null) {
                    billingInfoListener.setActiveSubscriptionCoda(subsciptions);
                    billingPurchaseListener.setCurrentSubscriptionCoda(subsciptions);
                }
                else {
                    billingInfoListener.setNoActiveSubscriptionCoda();
                    billingPurchaseListener.setNoSubscriptionCoda();
                }
            } else {
                makeToast(exception.toString());
            }
        }
    }



    /**
     * Guards against showing a toast on an activity that is being torn down, because callbacks can
     * arrive after finish().
     */
    private void makeToast(String message) {
        if(!isFinishing())
        {
            Toast.makeText(this, message,Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * On success this replaces skuList with the returned product ids, then connects and loads SKU
     * details and purchases. On failure it asks again after 1000 ms for as long as the activity is
     * not finishing, so a failing source is polled once a second.
     */
    @Override
    public void onSkusInfoRequested(List<Subscription> skusResult, Exception exception) {
        if(exception==null) {
            skuList.clear();
            if(skusResult!=null) {
                for (Subscription item : skusResult) {
                    skuList.add(item.getProductId());
                }
            }
            // This calls startServiceConnection directly rather than through
            // executeServiceRequest, so each SKU response opens a new connection attempt. loadData
            // and queryPurchases run inside its success callback.
            startServiceConnection(() -> {
                loadData("",0);
                queryPurchases();
            });
        } else {
            if(!isFinishing()){
                Runnable runnable= () -> {
                    ModelSkus.SkusInfoRequest(ScreenBilling.this);
                };
                new Handler().postDelayed(runnable,1000);
            }
        }
    }

    BillingClient billingClient;

    /**
     * Cleared on each purchase query result and added to on each newly acknowledged purchase. No
     * shown code reads it.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Holds the product ids passed to querySkuDetailsAsync and is rebuilt on each ModelSkus
     * response. It is empty until the first response.
     */
    private List<String> skuList = new ArrayList<>();

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_billing);
        DeviceDetect detect=new DeviceDetect();
        // On screens whose size is above 7.0 by DeviceDetect's measure, the orientation is
        // switched through setlandscape.
        if(detect.screen_size(ScreenBilling.this) > 7.0) {
            detect.setlandscape(ScreenBilling.this);
        }
        Toolbar toolbar= findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        setupPager();
        // The caller can open the screen on a given tab through the pagerPayment extra. It
        // defaults to 0, which is Information, and 1 selects Subscription.
        int pagerPayment = getIntent().getIntExtra("pagerPayment", 0);
        viewPager.setCurrentItem(pagerPayment);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//show back button
        getSupportActionBar().setTitle("Subscriptions");//to change the title


        // This activity is the PurchasesUpdatedListener, so the results of launchBillingFlow come
        // back through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Passed to every acknowledgePurchase call, and it takes no action on the result.
        mAcknowledgePurchaseResponseListener = billingResult -> {
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow finishes the activity, and super still runs for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * There are exactly two tabs, and their count sets the adapter size. The page listener moves
     * the tab indicator when the user swipes, and onTabSelected moves the page when a tab is
     * tapped. Together they keep the two in step.
     */
    private void setupPager() {

        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText("Information"));
        tabLayout.addTab(tabLayout.newTab().setText("Subscription"));

        final ScreenBilling.PagerAdapter adapter = new ScreenBilling.PagerAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(this);

    }


    /**
     * FragmentStatePagerAdapter only calls getItem when it creates a fragment. Each creation
     * points the matching listener field at the new instance, so the activity always talks to the
     * latest fragment it has built.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;
        Context context;

        public PagerAdapter(Context context,FragmentManager fm, int mNumOfTabs) {
            super(fm);
            this.mNumOfTabs = mNumOfTabs;
            this.context=context;
        }
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    FragmentBillingInfo infoFragment = new FragmentBillingInfo();
                    ScreenBilling.this.setBillingInfoListener(infoFragment);
                    return infoFragment;
                case 1:
                    FragmentBillingPurchase purchaseFragment = new FragmentBillingPurchase();
                    ScreenBilling.this.setBillingPurchaseListener(purchaseFragment);
                    return purchaseFragment;
                // Not reached while getCount returns 2.
                default:
                    return null;
            }
        }
        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }



    /**
     * Loads Play SKU details for every id in skuList. sku is forwarded to setGoogleSkus as a
     * filter, and handlePurchase passes the id of the purchase it has just handled. An empty or
     * null result retries after 5000 ms. For example, with skuList still empty the query keeps
     * repeating every 5 s until ModelSkus fills it.
     */
    public void loadData(String sku, int delay) {
        executeServiceRequest(()-> {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList)
                    .setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(params.build(),
                    (billingResult, skuDetailsList) -> {
                        if(isFinishing() || billingPurchaseListener==null) {
                            return;
                        }
                        if(skuDetailsList!=null && !skuDetailsList.isEmpty()) {
                            billingPurchaseListener.progressBarShow(true);
                            billingPurchaseListener.setGoogleSkus(skuDetailsList, sku);
                        } else {
                            billingPurchaseListener.progressBarShow(false);
                            loadData("", 5000);
                        }
                    });
        },delay);
    }

    /**
     * Handling the purchase in order to acknowledge them
     *
     * @param billingResult a Google Play {@link BillingClient} response code
     * @param purchases a list of {@link Purchase} objects that were updated
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Purchase flows launched from this screen report here. onQueryPurchasesFinished also
        // feeds queried purchases through here so it can handle them.
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    private void handlePurchase(Purchase purchase) {
        // An unsigned or tampered purchase is ignored without any user feedback.
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            // Invalid purchase
            return;
        }
        // Only purchased items that are not yet acknowledged are handled
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // A purchase that is already acknowledged skips all backend work. This keeps a
            // re-query from posting the same purchase again.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, mAcknowledgePurchaseResponseListener);
                    mPurchases.add(purchase);
                // With no stored purchase this is treated as a first subscription and created on
                // the backend. With a stored one, the backend record is updated only when the
                // stored value does not equal this purchase.
                if(Helper.readSubsciptionPref()==null)
                    postToBackend(purchase);
                else {
                    if(!Helper.readSubsciptionPref().equals(purchase)) {
                        updateToBackend(purchase);
                    }
                }
                // This refreshes the tabs with the new purchase state and reloads the SKUs,
                // filtered to this purchase's first SKU.
                queryPurchases();
                loadData(purchase.getSkus().get(0), 0 );

            }
        }
    }

    /**
     * Registers a new subscription with the backend under Global.userId, using the purchase token
     * and first SKU. Success or failure is kept in the SUBSCRIPTION_BACKEND_STATUS preference.
     */
    public void postToBackend(Purchase purchase)
    {
        ModelBilling.doBillingInit(purchase.getPurchaseToken(), Global.userId,purchase.getSkus().get(0),"subs", (post, exception) -> {
            if(exception == null){
                Helper.writeBoolean("SUBSCRIPTION_BACKEND_STATUS", general.BACKEND_SUCCESS);
            } else {
                Helper.writeBoolean("SUBSCRIPTION_BACKEND_STATUS", general.BACKEND_FAILED);
            }
        });
    }

    /**
     * Same as postToBackend, but it goes through ModelBilling.updateBillingInit for an account
     * that already has a stored subscription.
     */
    public void updateToBackend(Purchase purchase)
    {
        ModelBilling.updateBillingInit(purchase.getPurchaseToken(), Global.userId,purchase.getSkus().get(0),"subs", (post, exception) -> {
            if(exception == null){
                Helper.writeBoolean("SUBSCRIPTION_BACKEND_STATUS", general.BACKEND_SUCCESS);
            } else {
                Helper.writeBoolean("SUBSCRIPTION_BACKEND_STATUS", general.BACKEND_FAILED);
            }
        });
    }


    /**
     * Set only when setup returns OK, and it is never cleared in the shown code. Once one
     * connection succeeds, later requests are posted without reconnecting.
     */
    private boolean mIsServiceConnected;

    AcknowledgePurchaseResponseListener mAcknowledgePurchaseResponseListener;


    /**
     * The runnable runs only when setup reports OK. Any other result drops the request with no
     * retry.
     */
    public void startServiceConnection(Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if(executeOnSuccess!=null ) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Asks Play for the current subscription purchases, and the result goes to
     * onQueryPurchasesFinished.
     */
    public void queryPurchases() {
        executeServiceRequest(() -> {
            billingClient.queryPurchasesAsync(
                    BillingClient.SkuType.SUBS,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            onQueryPurchasesFinished(billingResult, purchases);
                        }
                    });
        }, 0);
    }

    /**
     * A non-OK response leaves the listeners and preferences unchanged.
     */
    private void onQueryPurchasesFinished(BillingResult billingResult, List<Purchase> purchasesList) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }

        // Update the UI and purchases inventory with new list of purchases

        mPurchases.clear();
        if(!isFinishing()) {
            if (billingInfoListener != null && billingPurchaseListener != null) {
                billingInfoListener.setActiveSubscriptionGoogle(purchasesList);
                billingPurchaseListener.setCurrentSubscriptionGoogle(purchasesList);
            }
        }
        // Only the first purchase in the list is stored. An empty list clears the stored purchase,
        // so handlePurchase later treats the next purchase as new and posts it.
        if(purchasesList.size()!=0) {
            Helper.writeSubscriptionPref(purchasesList.get(0));
        }
        else {
            Helper.clearSubscriptionPref();
        }

        // Runs the queried purchases through the update path so that an unacknowledged purchase
        // found here is verified, acknowledged and reported. That depends on the newly built
        // result reporting OK.
        onPurchasesUpdated(BillingResult.newBuilder().build(), purchasesList);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the runnable runs on that thread
     * after delay ms.
     */
    private void executeServiceRequest(Runnable runnable, int delay) {
        if (mIsServiceConnected) {
            new Handler().postDelayed(runnable,delay);
        } else {
            // Not connected yet: connect first and run the request once connected
            startServiceConnection(runnable);
        }
    }

    private boolean verifyValidSignature(String signedData, String signature) {
        return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
    }



    @Override
    protected void onResume() {
        super.onResume();

        // All three requests run on every resume, so returning to the screen refreshes the SKUs,
        // Play purchases and backend subscriptions.
        ModelSkus.SkusInfoRequest(this);

        queryPurchases();

        // Subscriptions known to the backend
        String currentTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String signature = null;
        String guestId = null;
        String sessionId = null;

        // Guest logins send only the stored guestId, with null sessionId and signature. Other
        // logins send the session id and a signature built from the timestamp and Global.salt.
        if (Helper.readString("LOGIN_BY","").equals("guest")) {
            guestId = Helper.readString("guestId", "");
        } else {
            sessionId = Global.sessionId;
            signature = Helper.genSignature(currentTime, Global.salt);
        }

        ModelSubscription.InfoRequest(guestId, sessionId, currentTime, signature, this);

    }

    /**
     * Launches the Play purchase flow for the given SKU and tags it with Global.getUserId() as the
     * account id. The result arrives in onPurchasesUpdated.
     */
    public void initiateUpdatePurchaseFlow(SkuDetails skuDetails, String oldSKU) {
        executeServiceRequest(() -> {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(Global.getUserId())
                    .build();

            billingClient.launchBillingFlow(this, billingFlowParams);
        }, 0);
    }


    /**
     * Launches the Play purchase flow for the given SKU and attaches Global.getUserId(). It runs
     * immediately when connected and right after connecting otherwise.
     */
    public void initiatePurchaseFlow(SkuDetails skuDetails) {
        executeServiceRequest(() -> {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(Global.getUserId())
                    .build();

            billingClient.launchBillingFlow(this, billingFlowParams);
        }, 0);
    }

}
