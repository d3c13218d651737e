/*
 * Shows a searchable list of listen items in a RecyclerView and, when ads are on, puts native ad
 * slots at adapter positions where position % 18 is 0 or 10, so each block of 18 positions holds
 * 16 items. getItemCount, getItemViewType and getItemIndex share that arithmetic, which lets
 * onBindViewHolder map a position back to an index in filterList. Binding the item sixth from the
 * end calls EventListener.prepareData. setFilter rebuilds filterList from mList and redraws. Item
 * taps go to OnItemClickListener, and each ad holder starts its own native ad load when it is
 * bound.
 */
package com.evromex.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.control.ads.AperoAd;
import com.ads.control.ads.AperoAdCallback;
import com.ads.control.ads.wrapper.ApAdError;
import com.ads.control.ads.wrapper.ApNativeAd;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelListen;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ListenAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final OnItemClickListener listener;
    private EventListener eventListener;
    /**
     * mList keeps the full list and filterList is what is displayed. filterList starts as the same
     * list object, and setFilter later swaps it for a new ArrayList, so filtering never changes
     * mList.
     */
    private List<ModelListen.Item> mList;
    private List<ModelListen.Item> filterList;
    private Context mContext;
    private Activity mActivity;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_AD = 2;
    /**
     * Every check reads it as == false, which unboxes it, so a null value throws
     * NullPointerException in any method that tests it.
     */
    Boolean isAdOn;


    public ListenAdsAdapter(Context context, List<ModelListen.Item> mList, OnItemClickListener listener, EventListener eventListener, Activity activity, Boolean ADS ) {
        this.mList = mList;
        this.filterList = mList;
        this.listener = listener;
        this.mContext = context;
        this.eventListener = eventListener;
        this.mActivity = activity;
        this.isAdOn = ADS;


    }

    public interface OnItemClickListener {
        void onItemClick(ModelListen.Item item, int position);
        void onItemClickListen(ModelListen.Item item, int position);
        void onIconClick(ModelListen.Item item, int position, ImageView iconButton);

        void prepareData();
    }
    public interface EventListener {
        void prepareData();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With ads off the view type is ignored and every holder is a list item, even though
        // getItemViewType then reports VIEW_TYPE_AD.
        if(isAdOn == false){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_listen, parent, false);
            return new MyViewHolder(itemView);
        }else if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_listen, parent, false);
            return new MyViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_AD) {
            // Create an ad view using LayoutInflater and return a new AdViewHolder
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_placeholder, parent, false);
            return new AdViewHolder(itemView);
        } else {
            throw new IllegalArgumentException("Invalid view type");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isAdOn == false) {
                ((MyViewHolder) holder).bind(filterList.get(position), listener, position);
                // Asks for more data when the sixth item from the end is bound. With fewer than
                // six items the target position is negative, so it never fires.
                if (position == getItemCount() - 6) {
                    eventListener.prepareData();
                }
        }else{
            if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                // Example: position 11 comes after the ad slots at 0 and 10, so it maps to item
                // index 9.
                int itemIndex = getItemIndex(position);
                ((MyViewHolder) holder).bind(filterList.get(itemIndex), listener, itemIndex);
                // With ads on, the trigger compares the item index, so ad slots cannot hide it.
                if (itemIndex == filterList.size() - 6) {
                    eventListener.prepareData();
                }
            } else if (getItemViewType(position) == VIEW_TYPE_AD) {
                ((AdViewHolder) holder).bind();
            }
        }
    }



    @Override
    public int getItemCount() {
            // With ads on, the count is raised by the ad slots that precede the items.
            if (isAdOn == false || filterList.isEmpty()) {
                return filterList.size();
            }
            // Example: 10 items give last = 9, so the count is 10 + 0 + 1 + 1 = 12: an ad at 0,
            // items 0–8 at 1–9, an ad at 10 and item 9 at 11. With 9 items the ad at 10 is left
            // out, because an ad slot is counted only when an item follows it.
            int last = filterList.size() - 1;
            return filterList.size() + (last / 16) * 2 + 1 + (last % 16 >= 9 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if(isAdOn == false){
            // Any type works here because onCreateViewHolder ignores viewType when ads are off.
            return VIEW_TYPE_AD;
        }
        if (shouldShowAdAtPosition(position)) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    // Helper method to determine if an ad should be shown at the given position
    private boolean shouldShowAdAtPosition(int position) {
        // Slots 0 and 10 of every 18 positions are ads, so the first ad comes before any item.
        return position % 18 == 0 || position % 18 == 10;
    }

    // Maps an adapter position that is not an ad slot to its index in filterList.
    private int getItemIndex(int position) {
        // Subtracts two ads for each full block of 18, the ad at the start of the block, and the
        // ad at 10 once past it. Example: position 19 gives 19 - 2 - 1 - 0 = 16. The result is
        // only meaningful for positions that are not ad slots.
        return position - (position / 18) * 2 - (position % 18 > 0 ? 1 : 0) - (position % 18 > 10 ? 1 : 0);
    }


    /**
     * Matches item.name as a case-insensitive substring, although rows display item.title. A null
     * name throws NullPointerException, and empty or null text restores every item.
     */
    public void setFilter(String text) {
        //creating a new array list to filter our data.
        filterList = new ArrayList<>();

        // checking if the entered string matched with any item of our recycler view.
        if(TextUtils.isEmpty(text)){
            // if the search text is empty then add all list items to filter list
            filterList.addAll(mList);
        }
        else {
            // if the item is matched we are adding it to our filter list.
            for(ModelListen.Item item : mList){
                String name = item.name;
                if (name.toLowerCase().contains(text.toLowerCase())){
                    filterList.add(item);
                }
            }

        }
        // Redraws everything, since the item count and every ad slot shift with the new list size.
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageButton mPlay;
        RelativeLayout item_layout;
        public TextView song;
        public TextView like;
        public TextView viewer;
        private ImageView iconSong;


        public MyViewHolder(View view) {
            super(view);

            song = view.findViewById(R.id.listen_song);
            like = view.findViewById(R.id.listen_like);
            viewer = view.findViewById(R.id.listen_viewer);
            iconSong = view.findViewById(R.id.listen_icon);
            mPlay = view.findViewById(R.id.btn_play);
            item_layout = view.findViewById(R.id.item_layout);
            // Replaces item_layout's layout params with MATCH_PARENT for both width and height.
            item_layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        }

        /**
         * When ads are on, position is the index in filterList, not the adapter position.
         */
        public void bind(final ModelListen.Item item, final OnItemClickListener listener, int position) {
            song.setText(item.title);
            like.setText(String.valueOf(item.countLike));
            viewer.setText(String.valueOf(item.countListen));

            // An empty urlPicSong falls back to a plain drawable with the same rounding. A null
            // value throws NullPointerException here.
            if (!item.urlPicSong.equals("")) {
                Picasso.get().load(item.urlPicSong).centerInside().transform(new RoundedTransformation(10,1)).fit().into(iconSong);
            } else {
                Picasso.get().load(R.drawable.white_radius).centerInside().transform(new RoundedTransformation(10,1)).fit().into(iconSong);
            }

            // The listeners are set again on every bind, so a recycled holder reports its current
            // item.
            itemView.setOnClickListener(v -> listener.onItemClick(item, position));
            mPlay.setOnClickListener(v-> listener.onItemClickListen(item,position));
            // Taps on item_layout go through the play button, so they reach onItemClickListen
            // rather than onItemClick.
            item_layout.setOnClickListener(v -> mPlay.performClick());


        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        ShimmerFrameLayout shimmerFrameLayout;
        FrameLayout frameLayout;

        public AdViewHolder(View view) {
            super(view);

            shimmerFrameLayout = view.findViewById(R.id.layoutShimmer);
            frameLayout = view.findViewById(R.id.fl_adplaceholder);

        }

        /**
         * Each bind sends a new native ad request, so an ad slot scrolled back into view loads
         * another ad.
         */
        public void bind() {
            AperoAd.getInstance().loadNativeAdResultCallback(mActivity, "ca-app-pub-0000000000000000/0000000000", R.layout.ad_native,
                    new AperoAdCallback() {
                        @Override
                        public void onNativeAdLoaded(ApNativeAd nativeAd) {
                            super.onNativeAdLoaded(nativeAd);

                            // Hands the loaded ad to the library along with the container frame
                            // and the shimmer layout of this holder.
                            AperoAd.getInstance().populateNativeAdView(mActivity, nativeAd, frameLayout, shimmerFrameLayout);

                        }

                        @Override
                        public void onAdFailedToLoad(@Nullable ApAdError adError) {
                            super.onAdFailedToLoad(adError);
                            // A failure only logs its message, and nothing in the slot's views
                            // changes.
                            if (adError != null) {
                                Log.d("NATIVE ERROR",adError.getMessage());
                            }
                        }
                    });
        }
    }

}
