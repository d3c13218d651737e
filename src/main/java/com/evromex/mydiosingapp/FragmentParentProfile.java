/*
 * Shows the signed-in user's profile: a collapsing header with name, status, avatar and post,
 * follower and following counts, above a tab strip with four pages. onCreateView wires the views,
 * requests the counts (they arrive in onGetProfile) and fills the header from Global through
 * refreshProfile, which runs again on each resume and each swipe refresh. When Global's booth or
 * B2B flag is set, it also shows a QR code built from the user's package and loads the user's
 * ungenerated e-vouchers into voucherItems. The download button then claims them one at a time and
 * shows each as a savable image.
 */
package com.evromex.mydiosingapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.library.Helper;
import com.evromex.library.HelperPermission;
import com.evromex.model.ModelPackage;
import com.evromex.model.ModelUser;
import com.evromex.model.ModelVoucher;
import com.evromex.util.FormatCurrency;
import com.evromex.util.ViewUtil;
import com.evromex.utils.StorageHelper;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Runs both as its own tab listener and as the listener for app bar offsets, swipe refresh and the
 * profile request, so each of those callbacks lands on this instance.
 */
public class FragmentParentProfile extends Fragment implements TabLayout.OnTabSelectedListener, Interfaces.FragmentProfile, ModelUser.IModelMyProfile, SwipeRefreshLayout.OnRefreshListener, AppBarLayout.OnOffsetChangedListener {

    private CollapsingToolbarLayout collapsingToolbarLayout;
    AppBarLayout appBarLayout;
    private ViewPager mPager;
    private ProgressDialog pd;
    private TextView tvProfile, tvMood, tvPosts, tvFollowers;
    public TextView tvFollowing;
    LinearLayout layout_follower, layout_following, layout_post;
    private Button btnDownloadEVoucher;
    private ImageView imageProfile;
    Context mContext;
    private final String TAG = "FragmentParentProfile";
    private Interfaces.ActivityProfile listener;
    /**
     * Starts true, so the branch in onRefresh that turns the spinner on runs only once this flag
     * has been set to false.
     */
    boolean isSwipeRefresh = true;
    private String stringValue = "";
    /**
     * Holds the selected tab index from onPause until onResume restores it. It starts at 0, which
     * is the first tab.
     */
    int loc;
    private TabLayout mTabs;
    private View root;

    public FragmentParentProfile() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must implement Interfaces.ActivityProfile and also be a ScreenParent, or these
        // casts throw ClassCastException. The fragment then registers itself on the host's
        // fragmentProfile field.
        listener = (Interfaces.ActivityProfile) context;
        ((ScreenParent) context).fragmentProfile = this;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_profile, container, false);
        pd = Helper.progressDialog(mContext);
        mPager = root.findViewById(R.id.viewpagers);
        mTabs = root.findViewById(R.id.tabs);
        collapsingToolbarLayout = root.findViewById(R.id.collapse_toolbar);
        collapsingToolbarLayout.setTitleEnabled(false);
        swipeRefreshLayout = root.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setRefreshing(false);
        appBarLayout = root.findViewById(R.id.appBarLayout);
        // Swaps the tab strip background when the header is fully collapsed. That is when the
        // offset equals minus the scroll range, for example -300 with a range of 300. Any other
        // position gets the bg_tabs colour.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            if (verticalOffset + appBarLayout.getTotalScrollRange() == 0) {
                mTabs.setBackground(getResources().getDrawable(R.drawable.tool));
            } else {
                mTabs.setBackgroundResource(R.color.bg_tabs);
            }
        });
        // setupPager must run after mTabs and mPager are found, because it fills the tabs and
        // attaches the adapter.
        setupPager();
        tvProfile = root.findViewById(R.id.profile_name);
        tvMood = root.findViewById(R.id.profile_status);
        tvPosts = root.findViewById(R.id.tv_postcount);
        tvFollowers = root.findViewById(R.id.tv_followercount);
        tvFollowing = root.findViewById(R.id.tv_followingcount);
        btnDownloadEVoucher = root.findViewById(R.id.download_e_voucher);
        imageProfile = root.findViewById(R.id.img_profile);
        layout_follower = root.findViewById(R.id.layout_follower);
        layout_following = root.findViewById(R.id.layout_following);
        layout_post = root.findViewById(R.id.layout_post);
        root.findViewById(R.id.detailProfile).setOnClickListener(v -> {
            startActivity(new Intent(getContext(), ScreenEditProfile.class));
        });
        imageProfile.setOnClickListener(v -> startActivity(new Intent(getContext(), ScreenEditProfile.class)));
        tvProfile.setOnClickListener(v -> startActivity(new Intent(getContext(), ScreenEditProfile.class)));
        tvMood.setOnClickListener(v -> startActivity(new Intent(getContext(), ScreenEditProfile.class)));

        // Each counter collapses the header and jumps to its tab. The indices 0, 1 and 2 must
        // match the tab order in setupPager and PagerAdapter.getItem.
        layout_post.setOnClickListener(v -> {
            appBarLayout.setExpanded(false);
            selectTabPage(0);
        });
        layout_follower.setOnClickListener(v -> {
            appBarLayout.setExpanded(false);
            selectTabPage(1);
        });
        layout_following.setOnClickListener(
                v -> {
                    appBarLayout.setExpanded(false);
                    selectTabPage(2);
                });
        String sess_id = Global.sessionId;
        // The timestamp uses the pattern yyyyMMddHHmmss in the US locale, giving 14 ASCII digits.
        // It is signed with Global.salt, and the same value goes with the signature so both
        // describe the same request. The result comes back through onGetProfile.
        String datetime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String signature = Helper.genSignature(datetime, Global.salt);
        ModelUser.getMyProfile(sess_id, datetime, signature, this);
        if (Global.isMydiosingBooth() || Global.isB2B()) {
            root.findViewById(R.id.qr_text).setOnClickListener(v -> {
                        Dialog dialog = com.evromex.POS.Helper.createDialog(getActivity(), R.layout.qr_image_layout);
                        ImageView imgQR = dialog.findViewById(R.id.img_qr);
                        generatedQR(imgQR);
                        dialog.show();
                    }
            );

            // The button covers three cases. The list is empty but hasVoucher is set: everything
            // was already downloaded. The list is empty and hasVoucher is unset: there are no
            // vouchers. Otherwise the user confirms, and the first item in voucherItems is
            // claimed.
            btnDownloadEVoucher.setOnClickListener(v -> {
                if (voucherItems.isEmpty() && hasVoucher) {
                    com.evromex.library.Dialog.showMessage(getActivity(), "You have already downloaded your e-voucher(s)\n\nFor further information please contact us at "
                            + getString(R.string.email_voucher), "Ok", null);
                } else if (voucherItems.isEmpty()) {
                    com.evromex.library.Dialog.showMessage(getActivity(), "You don't have any e-voucher yet\n\nFor further information please contact us at "
                            + getString(R.string.email_voucher), "Ok", null);
                } else {
                    com.evromex.library.Dialog.showMessage(getActivity(), "Are you sure want to download your e-voucher now?", "Yes", "Cancel"
                            , new com.evromex.library.Dialog.ICallbackDialog() {
                                @Override
                                public void onNegativeButtonClicked(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                }

                                @Override
                                public void onPositiveButtonClicked(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                    // If validatePermission returns false, nothing is claimed and
                                    // the user has to tap the button again.
                                    if (validatePermission()) {
                                        // Only index 0 is claimed, so the brand sort in
                                        // refreshProfile decides the download order. The item is
                                        // removed only after the brand-specific dialog is built
                                        // from it, because the dialog reads its code, nominal and
                                        // expiry first.
                                        ModelVoucher.updateVoucher(voucherItems.get(0).code, ((success, e) -> {
                                            if (e == null && success) {
                                                if (voucherItems.get(0).voucherBrand.equalsIgnoreCase("gofood")) {
                                                    generateGofoodVoucher(
                                                            voucherItems.get(0).code,
                                                            FormatCurrency.dottedCurrencyFormatter.format(voucherItems.get(0).voucherNominal));
                                                    voucherItems.remove(0);
                                                    updateDownloadVoucherButton();
                                                } else if (voucherItems.get(0).voucherBrand.equalsIgnoreCase("indomaret")) {
                                                    generateIndomaretVoucher(voucherItems.get(0).code,
                                                            FormatCurrency.dottedCurrencyFormatter.format(voucherItems.get(0).voucherNominal),
                                                            voucherItems.get(0).expiredDate);
                                                    voucherItems.remove(0);
                                                    updateDownloadVoucherButton();
                                                }
                                                // Set after a successful claim, so that when the
                                                // list later empties the button reports "already
                                                // downloaded" instead of "no voucher".
                                                hasVoucher = true;
                                            } else {
                                                Toast.makeText(requireContext(), "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                                            }
                                        }));
                                    }
                                }
                            });
                }
            });
        }
        refreshProfile();
        return root;
    }

    private void updateDownloadVoucherButton() {
        // Returns early when the button is not attached to a window, so a voucher callback that
        // arrives after the view is gone changes nothing.
        if (!btnDownloadEVoucher.isAttachedToWindow()) {
            return;
        }
        btnDownloadEVoucher.setVisibility(View.VISIBLE);
        if (voucherItems.isEmpty()) {
            btnDownloadEVoucher.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.grey)));
        } else {
            btnDownloadEVoucher.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#253786")));
        }
        // The label takes the count of vouchers still to download from a formatted string
        // resource. The tint is grey at zero and a fixed blue otherwise.
        btnDownloadEVoucher.setText(getString(R.string.text_download_e_voucher, voucherItems.size()));
    }

    private void generateIndomaretVoucher(String code, String price, String expiredDate) {
        // One layout holds both voucher designs. This method shows the section matched by the
        // second brand string and hides the other.
        Dialog dialog = com.evromex.POS.Helper.createDialog(getActivity(), R.layout.download_e_voucher_layout);
        dialog.findViewById(R.id.gofood_e_voucher).setVisibility(View.GONE);
        dialog.findViewById(R.id.indomaret_e_voucher).setVisibility(View.VISIBLE);
        try {
            // Reads the expiry with the pattern yyyy-MM-dd HH:mm:ss.S and rewrites it as day, full
            // month name and year in the device locale. If parsing fails, the raw string is shown
            // unchanged.
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.getDefault());
            Date date = parser.parse(expiredDate);
            if (date != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
                expiredDate = formatter.format(date);
            }
        } catch (Exception e) {
            // do nothing
        }
        generateBarCode(dialog.findViewById(R.id.indomaret_voucher_bar_code), code);
        ((TextView) dialog.findViewById(R.id.indomaret_voucher_expired)).setText(expiredDate);
        ((TextView) dialog.findViewById(R.id.indomaret_voucher_price)).setText("Rp. " + price);
        final TextView etCode = dialog.findViewById(R.id.indomaret_voucher_code);
        // The displayed code is the groups from splitStringEvery(code, 4) joined by single spaces.
        // The barcode and the clipboard copy both use the unspaced code.
        etCode.setText(String.join(" ", Helper.splitStringEvery(code, 4)));
        etCode.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Indomaret E-Voucher", code);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), "E-Voucher code copied!", Toast.LENGTH_SHORT).show();
        });

        // Only this voucher section is rendered to a bitmap and saved, not the whole dialog.
        View view = dialog.findViewById(R.id.indomaret_e_voucher);
        Button btnDownload = dialog.findViewById(R.id.btn_download);
        btnDownload.setOnClickListener(v -> {
            Toast.makeText(getContext(), "Downloading...", Toast.LENGTH_SHORT).show();
            if (validatePermission()) {
                StorageHelper.saveImage(getActivity(), ViewUtil.loadBitmapFromView(view), () -> {
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Saved!", Toast.LENGTH_SHORT).show();
                });
            }
        });
        // The dialog is not cancelable, so back presses and outside taps do not close it. The save
        // callback dismisses it.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void generateGofoodVoucher(String code, String price) {
        // Same dialog layout as generateIndomaretVoucher, with the other section visible. This
        // design shows the code and the price as given, without an expiry, barcode or spacing.
        Dialog dialog = com.evromex.POS.Helper.createDialog(getActivity(), R.layout.download_e_voucher_layout);
        dialog.findViewById(R.id.gofood_e_voucher).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.indomaret_e_voucher).setVisibility(View.GONE);
        TextView etCode = dialog.findViewById(R.id.gofood_voucher_code);
        etCode.setText(code);
        etCode.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Gofood E-Voucher", code);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), "E-Voucher code copied!", Toast.LENGTH_SHORT).show();
        });
        ((TextView) dialog.findViewById(R.id.gofood_voucher_price)).setText(price);
        View view = dialog.findViewById(R.id.gofood_e_voucher);

        Button btnDownload = dialog.findViewById(R.id.btn_download);
        btnDownload.setOnClickListener(v -> {
            Toast.makeText(getContext(), "Downloading...", Toast.LENGTH_SHORT).show();
            if (validatePermission()) {
                // Saving runs only when validatePermission returns true. Dismissing the dialog and
                // the "Saved!" toast wait for StorageHelper's completion callback.
                StorageHelper.saveImage(getActivity(), ViewUtil.loadBitmapFromView(view), () -> {
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Saved!", Toast.LENGTH_SHORT).show();
                });
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void generateBarCode(ImageView imageView, String text) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // Encodes the code as a CODE_39 barcode into a 190 by 28 bit matrix. If encoding fails
            // with a WriterException, the trace is printed and the image view is left as it was.
            BitMatrix bitMatrix = multiFormatWriter.encode(text, BarcodeFormat.CODE_39, 190, 28);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void generatedQR(ImageView imgQR) {
        // The package is fetched asynchronously, so the dialog may open before the QR appears. The
        // callback gives up when there is no item or the fragment is no longer attached to an
        // activity.
        ModelPackage.fetchMyPackage((item, d) -> {
            if (item == null || getActivity() == null)
                return;
            WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            int smallerDimension = width < height ? width : height;
            // The QR side is three quarters of the shorter screen edge. For example, a 1080 by
            // 1920 display gives 1080 * 3 / 4 = 810 pixels.
            smallerDimension = smallerDimension * 3 / 4;
            // The QR payload is the query-style text "userId=<id>&packageId=<id>", taken from the
            // fetched item.
            String txtvalue = "userId=" + item.userId + "&packageId=" + item.packageId;
            QRGEncoder qrgEncoder = new QRGEncoder(txtvalue, null,
                    "TEXT_TYPE", smallerDimension);
            try {
                Bitmap bitmap = qrgEncoder.encodeAsBitmap();
                imgQR.setImageBitmap(bitmap);
                imgQR.setPadding(0, 0, 0, 0);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        });

    }

    private void refreshProfile() {
        tvProfile.setText(Global.name);
        // Plain builds show the timeline as the status line. The glamz-only case shows the user ID
        // there instead. Booth and B2B put the timeline back and move the member ID and the stored
        // star quota (default 0) into their own views.
        if (!Global.isGlamz() && !Global.isMydiosingBooth() && !Global.isB2B()) {
            tvMood.setText(Global.timeline);
        } else {
            tvMood.setVisibility(View.VISIBLE);
            tvMood.setText("USER ID: " + Global.getUserId());
            if (Global.isMydiosingBooth() || Global.isB2B()) {
                tvMood.setText(Global.timeline);
                TextView tv_user_id = root.findViewById(R.id.tv_user_id);
                tv_user_id.setText("MEMBER ID : " + Global.getUserId());
                final int quota_star_user = Helper.readInt("QUOTA_STAR_USER", 0);
                TextView tv_star_count = root.findViewById(R.id.tv_star_count);
                tv_star_count.setText(String.valueOf(quota_star_user));
            }
        }
        // The avatar is loaded from Global.uriProfil, center-cropped and fitted to the image
        // view's size.
        Picasso.get().load(Global.uriProfil).centerCrop().fit().into(imageProfile);
        if (Global.isMydiosingBooth() || Global.isB2B()) {
            ModelVoucher.fetchMyVoucher((list, throwable) -> {
                if (throwable != null || list == null) {
                    return;
                }
                // Rebuilds voucherItems from scratch with only the ungenerated vouchers. A
                // non-empty server list with nothing left marks hasVoucher, so the button later
                // says the vouchers were already downloaded.
                voucherItems.clear();
                for (ModelVoucher.VoucherItem item : list) {
                    if (!item.isGenerated) {
                        voucherItems.add(item);
                    }
                }
                if (!list.isEmpty() && voucherItems.isEmpty()) {
                    hasVoucher = true;
                }
                // Sorting by brand, ignoring case, groups vouchers of one brand together. It also
                // fixes which one the download button claims next, since it always takes index 0.
                Collections.sort(voucherItems, (o1, o2) -> o1.voucherBrand.compareToIgnoreCase(o2.voucherBrand));
                updateDownloadVoucherButton();
                // The refresh spinner is stopped here only after a successful voucher fetch. Other
                // builds stop it right away in the else branch.
                swipeRefreshLayout.setRefreshing(false);
            });
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    void selectTabPage(int position) {
        // Moves the tab indicator and the pager together so both show the same position.
        // onTabSelected also records the index in Global.submenu_profile.
        mTabs.setScrollPosition(position, 0f, true);
        mPager.setCurrentItem(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        mPager.setCurrentItem(tab.getPosition());
        Global.submenu_profile = tab.getPosition();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Removing all tabs first lets this run again from onRefresh without duplicating tabs. The
     * adapter's page count comes from the tab count, which is four here.
     */
    private void setupPager() {
        mTabs.removeAllTabs();
        mTabs.addTab(mTabs.newTab().setText(R.string.library));
        mTabs.addTab(mTabs.newTab().setText(R.string.follower));
        mTabs.addTab(mTabs.newTab().setText(R.string.following));
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.gallery)));
        final PagerAdapter pagerAdapter = new PagerAdapter(getContext(), this.getChildFragmentManager(), mTabs.getTabCount());
        mPager.setAdapter(pagerAdapter);
        // The page-change listener moves the tab indicator when the user swipes pages.
        // setOnTabSelectedListener moves the pager when a tab is tapped.
        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs));
        mTabs.setOnTabSelectedListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the selected tab before the view may be recreated, and stops offset callbacks
        // while the fragment is not in front.
        loc = mTabs.getSelectedTabPosition();
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void passFragmentProfile(String msg) {

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();
        mTabs.setScrollPosition(loc, 0f, true);
        mPager.setCurrentItem(loc);
        // Tells the host activity to update each time the fragment resumes. It then reloads the
        // header and vouchers and starts listening to offsets again.
        listener.passActivityProfile("update");
        refreshProfile();
        appBarLayout.addOnOffsetChangedListener(this);

    }

    @Override
    public void onDestroy() {
        // The progress dialog is cancelled and dismissed before the fragment is destroyed.
        pd.cancel();
        pd.dismiss();
        super.onDestroy();
    }

    @Override
    public void onGetProfile(ModelUser.Item data, Exception e) {
        try {
            // Any exception from dismissing the dialog is swallowed so the counts below still get
            // set.
            pd.dismiss();
        } catch (Exception v) {

        }
        // Counts change only when the request succeeded with data. On failure the previous values
        // stay.
        if (e == null && data != null) {
            tvPosts.setText(String.valueOf(data.recording));
            tvFollowers.setText(String.valueOf(data.follower));
            tvFollowing.setText(String.valueOf(data.following));
        }
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;
        Context context;

        public PagerAdapter(Context con, FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
            this.context = con;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 3 match the tab order built in setupPager. A position past 3 would
            // return null, which only happens if the tab count exceeds four.
            switch (position) {
                case 0:
                    Fragment l = new FragmentLibrary();
                    return l;
                case 1:
                    Fragment f = new FragmentFollowers();
                    return f;
                case 2:
                    Fragment fo = new FragmentFollowing();
                    return fo;
                case 3:
                    Fragment fg = new FragmentGallery();
                    return fg;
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
    public void onRefresh() {
        if (!isSwipeRefresh) {
            swipeRefreshLayout.setRefreshing(true);
            isSwipeRefresh = true;
        }
        setupPager();
        // Detaching and re-attaching this fragment in one transaction rebuilds its view, which
        // runs onCreateView again and reissues the profile request.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        refreshProfile();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Swipe refresh is allowed only while the header is fully expanded (offset 0), so dragging
        // down in a collapsed header does not trigger a refresh. The listener is active between
        // onResume and onPause.
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }

    private String userChoosenTask;
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;

    boolean validatePermission() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Asks for write access to external storage with request code 1000 and returns
        // HelperPermission's result. Callers continue only when it is true.
        return HelperPermission.requests(this, permissions, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The loop stops at the first permission that was not granted. The grant results are only
        // read, and no action follows here.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grant = grantResults[i];
            if (grant != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
    }

    /**
     * Holds the vouchers still to download, sorted by brand. refreshProfile rebuilds it and each
     * successful claim removes index 0. It is read only when the booth or B2B flag is set.
     */
    private List<ModelVoucher.VoucherItem> voucherItems = new ArrayList<>();
    private boolean hasVoucher = false;
}
