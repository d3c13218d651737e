/*
 * Shows the purchasable music-time packages in a refreshable list and sells them as in-app
 * products through the Google Play Billing client. On create it builds the list and connects
 * billing. Once setup succeeds it loads the package list from ModelPackage, asks billing for the
 * matching product details, and turns them into adapter items sorted by price. Purchases from the
 * update listener or a purchase query are consumed and then passed to ModelBilling for
 * verification. Lost connections retry after a short delay, and a client that is already ready
 * just reloads the product details.
 */
package com.evromex.packages;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.evromex.adapter.MusictainmentPackageAdapter;
import com.evromex.config.Global;
import com.evromex.library.Dialog;
import com.evromex.library.Helper;
import com.evromex.model.ModelBilling;
import com.evromex.model.ModelPackage;
import com.evromex.mydiosingapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MusictainmentPackagesActivity extends AppCompatActivity implements PurchasesUpdatedListener, BillingClientStateListener {

    private static final String ONE_HOUR = "9";
    private static final String TWO_HOUR = "5";
    private static final String THREE_HOUR = "7";
    private static final String FIVE_HOUR = "6";
    private static final String TEN_HOUR = "8";
    private static final String ONE_HOUR_DEWARESTO = "13";
    private static final String ONE_HOUR_GRAMMY = "14";
    private static final String ONE_HOUR_ATT = "15";
    /**
     * Fixed product id list, used only when Global's product id is none of the four names checked
     * in querySkuDetailsAsync; those four use the ids fetched from ModelPackage instead.
     */
    private final List<String> INAPP_SKUS = Arrays.asList(ONE_HOUR,
            TWO_HOUR,
            THREE_HOUR,
            FIVE_HOUR,
            TEN_HOUR);

    private final List<String> INAPP_SKUS_DEWARESTO = Arrays.asList(ONE_HOUR_DEWARESTO);

    private final List<String> INAPP_SKUS_GRAMMY = Arrays.asList(ONE_HOUR_GRAMMY);

    /**
     * Declared before the two static maps below on purpose: static fields initialize in text
     * order, so the map builders' loops over this list would hit null if it were moved after them.
     */
    private static final List<String> INAPP_SKUS_ATT = Arrays.asList("15", "18", "21", "24", "27", "30", "33", "36");

    /**
     * Both maps key on the billing product id and are read only when building adapter items; ids
     * missing from a map fall back to the package_9 images there.
     */
    private static final Map<String, Integer> skuWithPackageImage = initializeSkuWithPackageImage();
    private static final Map<String, Integer> skuWithPackageDetailImage = initializeSkuWithPackageDetailImage();

    private RecyclerView rvPackages;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MusictainmentPackageAdapter adapter;
    private BillingClient billingClient;

    /**
     * Replaced wholesale by each successful fetch; the billing callback reads it to attach
     * duration and picture URL to the items it builds.
     */
    private List<ModelPackage.MusictainmentPackage> musictainmentPackages = new ArrayList<>();

    private static Map<String, Integer> initializeSkuWithPackageImage() {
        Map<String, Integer> skuWithPackageImage = new HashMap<>();
        skuWithPackageImage.put(ONE_HOUR, R.drawable.package_9);
        skuWithPackageImage.put(TWO_HOUR, R.drawable.package_5);
        skuWithPackageImage.put(FIVE_HOUR, R.drawable.package_6);
        skuWithPackageImage.put(THREE_HOUR, R.drawable.package_7);
        skuWithPackageImage.put(TEN_HOUR, R.drawable.package_8);
        skuWithPackageImage.put(ONE_HOUR_DEWARESTO, R.drawable.package_9);
        skuWithPackageImage.put(ONE_HOUR_GRAMMY, R.drawable.package_9);
        // Every id in the eight-entry list shares one list image, so adding a product id here
        // needs no other image change.
        for (String sku : INAPP_SKUS_ATT) {
            skuWithPackageImage.put(sku, R.drawable.package_10);
        }
        return skuWithPackageImage;
    }

    private static Map<String, Integer> initializeSkuWithPackageDetailImage() {
        Map<String, Integer> skuWithPackageDetailImage = new HashMap<>();
        skuWithPackageDetailImage.put(ONE_HOUR, R.drawable.package_detail_9);
        skuWithPackageDetailImage.put(TWO_HOUR, R.drawable.package_detail_5);
        skuWithPackageDetailImage.put(FIVE_HOUR, R.drawable.package_detail_6);
        skuWithPackageDetailImage.put(THREE_HOUR, R.drawable.package_detail_7);
        skuWithPackageDetailImage.put(TEN_HOUR, R.drawable.package_detail_8);
        skuWithPackageDetailImage.put(ONE_HOUR_DEWARESTO, R.drawable.package_detail_9);
        skuWithPackageDetailImage.put(ONE_HOUR_GRAMMY, R.drawable.package_detail_9);
        for (String sku : INAPP_SKUS_ATT) {
            skuWithPackageDetailImage.put(sku, R.drawable.package_detail_9);
        }
        return skuWithPackageDetailImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musictainment_packages);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // For the "grammy" product the toolbar keeps whatever title the layout or theme gives it
        // instead of the package title string.
        if (!Global.getProductId().equalsIgnoreCase("grammy")) {
            getSupportActionBar().setTitle(getString(R.string.title_package_name));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_left_back));
        toolbar.setNavigationOnClickListener(view -> finish());
        // The adapter and refresh listener must exist before billing starts, because the billing
        // callbacks call querySkuDetailsAsync, which touches swipeRefreshLayout and adapter.
        configureUI();

        startBillingServiceConnection();
    }

    private void configureUI() {
        adapter = new MusictainmentPackageAdapter(new MusictainmentPackageAdapter.ICallbackMusictainmentPackage() {
            @Override
            public void onItemClicked(Context context, MusictainmentPackageAdapter.PackageItem packageItem) {

                // Available items start the Play purchase flow; others offer a renewal email, and
                // the same confirmation text is shown whether the email is sent now or was already
                // allowed to be skipped by Helper.
                if (packageItem.getAvailable()) {
                    purchase(packageItem.getSkuDetails());
                } else {
                    if (Helper.isEmailRenewalCanBeSend()) {
                        ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage(context.getString(R.string.loading));
                        progressDialog.show();

                        // The progress dialog is closed before either outcome is shown, so a
                        // failed send leaves only the toast visible.
                        ModelPackage.sendEmailRenewal(e -> {
                            progressDialog.cancel();
                            progressDialog.dismiss();
                            if (e != null) {
                                // handle fail here
                                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                            } else {
                                Dialog.showMessage(context, context.getString(R.string.sent_renewal_email_text), "Ok", null);
                            }
                        });
                    } else {
                        Dialog.showMessage(context, context.getString(R.string.sent_renewal_email_text), "Ok", null);
                    }
                }
            }

            @Override
            public void onInfoButtonClicked(Context context, MusictainmentPackageAdapter.PackageItem packageItem) {
                android.app.Dialog dialog = new android.app.Dialog(context);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(getLayoutInflater().inflate(R.layout.package_info_dialog, null));

                ((ImageView) dialog.findViewById(R.id.image)).setImageResource(packageItem.getDrawableInfo());
                // The detail image is reused across dialogs for the same view id, so the filter is
                // cleared explicitly for available items rather than left as is.
                if (packageItem.getAvailable()) {
                    ((ImageView) dialog.findViewById(R.id.image)).setColorFilter(null);
                } else {
                    ColorMatrix matrix = new ColorMatrix();
                    // Saturation 0 turns the detail image grayscale to mark an unavailable
                    // package.
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
                    ((ImageView) dialog.findViewById(R.id.image)).setColorFilter(colorFilter);
                }
                dialog.show();
            }
        }, new ArrayList<>());

        rvPackages = findViewById(R.id.rv_musictainment_package);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        rvPackages.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvPackages.setAdapter(adapter);
        // A pull-to-refresh reloads both the package list and the billing details; it does not
        // reconnect billing, so it relies on the client already being connected.
        swipeRefreshLayout.setOnRefreshListener(this::querySkuDetailsAsync);
    }

    private void startBillingServiceConnection() {
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        connectToBillingService();
    }

    private void connectToBillingService() {
        // When not ready, startConnection reports back through onBillingSetupFinished, which does
        // the queries; when ready, only product details are reloaded and purchases are not
        // re-queried.
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        } else {
            querySkuDetailsAsync();
        }
    }

    private void querySkuDetailsAsync() {
        // The spinner is hidden right away, before the fetch finishes, so the user gets no
        // progress indication while the list reloads.
        swipeRefreshLayout.setRefreshing(false);
        ModelPackage.fetchAllMusictainmentPackage((musictainmentPackages, e) -> {
            if (e == null) {
                this.musictainmentPackages = musictainmentPackages;
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                List<String> skus = new ArrayList<>();
                for (ModelPackage.MusictainmentPackage mp : this.musictainmentPackages) {
                    // Product ids are the decimal string of each package id, e.g. packageId 15
                    // becomes "15", which matches the keys in the image maps.
                    skus.add("" + mp.packageId);
                    Log.i("ITEMAVAILABLE1", " === " + mp.picUrl);
                    Log.i("ITEMAVAILABLE2", " === " + mp.durationMins);
                }
                if (Global.getProductId().equalsIgnoreCase("dewaresto")) {
                    params.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
                } else if (Global.getProductId().equalsIgnoreCase("grammy")) {
                    params.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
                } else if (Global.getProductId().equalsIgnoreCase("ayutingktv")) {
                    params.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
                } else if (Global.getProductId().equalsIgnoreCase("talutala")) {
                    params.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
                } else {
                    params.setSkusList(INAPP_SKUS).setType(BillingClient.SkuType.INAPP);
                }
                billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // On an error code, a null result or an empty result, the adapter keeps
                        // its previous items untouched.
                        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            List<MusictainmentPackageAdapter.PackageItem> packageItems = new ArrayList<>();
                            for (SkuDetails skuDetails : skuDetailsList) {
                                Log.i("ITEMAVAILABLE3", " === " + skuDetails);
                                Integer packageImage = MusictainmentPackagesActivity.skuWithPackageImage.get(skuDetails.getSku());
                                Integer packageDetailImage = MusictainmentPackagesActivity.skuWithPackageDetailImage.get(skuDetails.getSku());
                                // Price is the original price in micros divided by one million
                                // with long division, so 2,990,000 micros becomes 2 and fractions
                                // are dropped.
                                MusictainmentPackageAdapter.PackageItem packageItem = new MusictainmentPackageAdapter.PackageItem(skuDetails.getSku(), packageImage == null ? R.drawable.package_9 : packageImage, packageDetailImage == null ? R.drawable.package_detail_9 : packageDetailImage,
                                        skuDetails.getOriginalPriceAmountMicros() / 1000000, skuDetails, true);
                                packageItems.add(packageItem);
                            }
                            // Each item takes its duration and picture URL from the first package
                            // whose id string equals its product id; items with no matching
                            // package keep the adapter item's defaults.
                            for (ModelPackage.MusictainmentPackage mp : this.musictainmentPackages) {
                                String sku = "" + mp.packageId;
                                for (MusictainmentPackageAdapter.PackageItem packageItem : packageItems) {
                                    if (packageItem.getSku().equals(sku)) {
                                        packageItem.durationInHours = mp.durationInHours();
                                        packageItem.picUrl = mp.picUrl;
                                        break;
                                    }
                                }
                            }
                            // Sorts ascending by the whole-unit price; items priced 2 and 5 give
                            // -3, so the cheaper comes first, and equal prices compare as 0.
                            Collections.sort(packageItems, (o1, o2) -> (int) (o1.getPrice() - o2.getPrice()));
                            // Billing callbacks are not assumed to run on the main thread, so the
                            // adapter is updated through runOnUiThread.
                            runOnUiThread(() -> {
                                adapter.setPackages(packageItems);
                                adapter.notifyDataSetChanged();
                            });
                        }
                    }
                });
            }
        });
    }

    private void queryPurchases() {
        // A set collects the purchases so the same Purchase object is not processed twice if it
        // appears more than once.
        Set<Purchase> purchasesResult = new HashSet<>();
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (list != null) {
                    purchasesResult.addAll(list);
                }
                processPurchases(purchasesResult);
            }
        });
    }

    private void processPurchases(@NonNull Set<Purchase> purchasesResult) {
        for (Purchase purchase : purchasesResult) {
            // Only completed purchases are consumed; pending ones are skipped here and picked up
            // by a later query once their state changes.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                acknowledgePurchase(purchase);
            }
        }
    }

    private void purchase(SkuDetails skuDetails) {
        SkuDetailsParams.newBuilder();
        // The current user id is attached as the account identifier so the purchase can be tied to
        // the user when it is verified.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(Global.getUserId())
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    private void acknowledgePurchase(Purchase purchase) {
        // The purchase is consumed rather than only acknowledged, so the same product can be
        // bought again; verification with ModelBilling runs only after the consume succeeds.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                ModelBilling.verifyBillingMusictainment(purchase);
            }
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        // The retry runs through connectToBillingService, which calls startConnection again while
        // the client is not ready.
        delayedConnectToBillingService();
    }

    private void delayedConnectToBillingService() {
        Runnable runnable = this::connectToBillingService;
        // The no-argument Handler posts to the looper of the calling thread, and the 500 ms delay
        // keeps reconnect attempts from spinning in a tight loop.
        new Handler().postDelayed(runnable, 500);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // Product details and past purchases are queried only after a successful setup; any other
        // setup result leaves the list empty and does not retry here.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            querySkuDetailsAsync();
            queryPurchases();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // This case has no break, so after querying purchases it falls through and also
                // schedules a reconnect, like the -1 case.
                queryPurchases();

            case -1:
                delayedConnectToBillingService();
                break;

            // After a successful purchase update the returned purchases are consumed, any others
            // are picked up by the query, and the delayed connect reloads the product list because
            // the client is already ready.
            case 0:
                if (list != null) {
                    processPurchases(new HashSet<>(list));
                }
                queryPurchases();
                delayedConnectToBillingService();
                break;

            // Other codes, such as a user cancel, change nothing.
            default:
                break;
        }
    }
}
