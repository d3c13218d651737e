/*
 * Lists purchasable packages, each a PackageItem holding a SKU, local image, price and
 * availability, and binds them into cards whose look depends on global product settings.
 * Unavailable packages are drawn in grayscale. Taps on a card or its info icon go to the
 * ICallbackMusictainmentPackage callback along with the item. The adapter works directly on the
 * list given to its constructor, and setPackages refills that list in place.
 */
package com.evromex.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.evromex.config.Global;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Objects;

public class MusictainmentPackageAdapter extends RecyclerView.Adapter<MusictainmentPackageAdapter.PackageViewHolder> {

    public interface ICallbackMusictainmentPackage {
        void onItemClicked(Context mContext, MusictainmentPackageAdapter.PackageItem item);

        void onInfoButtonClicked(Context mContext, MusictainmentPackageAdapter.PackageItem item);

    }

    /**
     * Class for holding an item of the package
     */
    public static class PackageItem {
        /**
         * This field alone decides equality in equals.
         */
        private final String sku;
        private final int drawable;
        private final int drawableInfo;
        private final long price;
        private final boolean available;
        /**
         * The only core field that is not final, so billing details can be attached after the item
         * is built.
         */
        private SkuDetails skuDetails;
        /**
         * Both default to the empty string. An empty picUrl makes the card show the drawable
         * resource instead of loading a URL.
         */
        public String durationInHours;
        public String picUrl;

        public PackageItem(String sku, int drawable, int drawableInfo, long price, SkuDetails skuDetails, boolean isAvailable) {
            this.sku = sku;
            this.drawable = drawable;
            this.drawableInfo = drawableInfo;
            this.price = price;
            this.skuDetails = skuDetails;
            this.available = isAvailable;
            this.durationInHours = "";
            this.picUrl = "";
        }

        /**
         * Same as the first constructor, plus a duration text that the card displays.
         */
        public PackageItem(String sku, int drawable, int drawableInfo, long price, SkuDetails skuDetails, boolean isAvailable, String duration) {
            this.sku = sku;
            this.drawable = drawable;
            this.drawableInfo = drawableInfo;
            this.price = price;
            this.skuDetails = skuDetails;
            this.available = isAvailable;
            this.durationInHours = duration;
            this.picUrl = "";
        }

        public String getSku() {
            return sku;
        }

        public int getDrawable() {
            return drawable;
        }

        public int getDrawableInfo() {
            return drawableInfo;
        }

        public long getPrice() {
            return price;
        }

        public void setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
        }

        public SkuDetails getSkuDetails() {
            return this.skuDetails;
        }

        public boolean getAvailable() {
            return this.available;
        }

        /**
         * Two items are equal when their SKUs match, whatever their price or availability. Any
         * other type, including null, is unequal.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj instanceof PackageItem) {
                return this.sku.equals(((PackageItem) obj).sku);
            } else {
                return false;
            }
        }
    }

    private final List<PackageItem> packages;
    private final ICallbackMusictainmentPackage callbackMusictainmentPackage;

    public MusictainmentPackageAdapter(ICallbackMusictainmentPackage callback, List<PackageItem> packages) {
        this.callbackMusictainmentPackage = callback;
        this.packages = packages;
    }

    /**
     * Refills the constructor's list in place, so the caller's list object changes too, and no
     * change notification is sent. Passing the adapter's own list empties it, because clear runs
     * before addAll.
     */
    public void setPackages(List<PackageItem> packages) {
        this.packages.clear();
        this.packages.addAll(packages);
    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PackageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.musictainment_package_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PackageViewHolder packageViewHolder, int position) {
        packageViewHolder.onBind(packages.get(position));
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    public class PackageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView packageImage;
        private final TextView packagePrice;
        private final ImageView packageInfo;
        private final TextView duration;

        public PackageViewHolder(View itemView) {
            super(itemView);
            packageImage = itemView.findViewById(R.id.packageImage);
            packagePrice = itemView.findViewById(R.id.packagePrice);
            packageInfo = itemView.findViewById(R.id.packageInfo);
            duration = itemView.findViewById(R.id.duration);
        }

        public void onBind(final PackageItem item) {

            // These four product ids hide the info icon and show the duration. For any other id,
            // both views keep the visibility set by the layout or by an earlier bind, since no
            // branch here makes packageInfo or packagePrice visible again.
            if (Global.getProductId().equals("dewaresto")) {
                packageInfo.setVisibility(View.GONE);
                duration.setVisibility(View.VISIBLE);
            } else if (Global.getProductId().equals("grammy")) {
                packageInfo.setVisibility(View.GONE);
                duration.setVisibility(View.VISIBLE);
            } else if (Global.getProductId().equals("ayutingktv")) {
                packageInfo.setVisibility(View.GONE);
                duration.setVisibility(View.VISIBLE);
            } else if (Global.getProductId().equals("talutala")) {
                packageInfo.setVisibility(View.GONE);
                duration.setVisibility(View.VISIBLE);
            }

            // Runs after the product checks and overrides them: duration, info and price are
            // hidden, and the image wraps its height with center crop.
            if (Global.isGrammy()) {
                ViewGroup.LayoutParams layoutParams = packageImage.getLayoutParams();

                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                packageImage.setLayoutParams(layoutParams);

                packageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                duration.setVisibility(View.GONE);

                packageInfo.setVisibility(View.GONE);
                packagePrice.setVisibility(View.GONE);
            }

            duration.setText(item.durationInHours);

            // Objects.equals makes this comparison null-safe, so a null picUrl takes the Picasso
            // branch.
            if (Objects.equals(item.picUrl, "")) {
                packageImage.setImageResource(item.drawable);
            } else {
                Picasso.get().load(item.picUrl).into(packageImage);
            }

            // The filter is cleared for available items because a reused holder may still carry
            // the grayscale filter.
            if (item.available) {
                packageImage.setColorFilter(null);
            } else {
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 removes all color, so an unavailable package is drawn in grayscale.
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                packageImage.setColorFilter(filter);
            }

            // Shows the raw long with no currency formatting; for example, 15000 becomes "15000".
            packagePrice.setText(item.price + "");

            // Both click handlers pass the item view's own context and do nothing when the
            // callback is null.
            itemView.setOnClickListener(v -> {
                if (callbackMusictainmentPackage != null) {
                    callbackMusictainmentPackage.onItemClicked(itemView.getContext(), item);
                }
            });

            packageInfo.setOnClickListener(v -> {
                if (callbackMusictainmentPackage != null) {
                    callbackMusictainmentPackage.onInfoButtonClicked(itemView.getContext(), item);
                }
            });
        }
    }
}
