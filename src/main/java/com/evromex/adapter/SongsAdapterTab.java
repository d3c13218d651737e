/*
 * Shows a list of songs in a RecyclerView and narrows it by a text filter on artist or title. Each
 * row binds through MyViewHolder.bind, which fills the texts, picks between the play and sing
 * buttons and a subscription label, loads the poster and forwards clicks to the
 * OnItemClickListener. originalList keeps every item, while filterList is what getItemCount and
 * onBindViewHolder read, so row positions always count within the filtered list. setFilter
 * rebuilds filterList from originalList and redraws every row.
 */
package com.evromex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;
import com.evromex.config.Global;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelSong;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SongsAdapterTab extends RecyclerView.Adapter<SongsAdapterTab.MyViewHolder> {
    /**
     * Both fields start as the same list reference passed to the constructor. setFilter later
     * points filterList at a new ArrayList and never changes originalList.
     */
    private List<ModelSong.Item> originalList, filterList;
    private final OnItemClickListener listener;

    private Context mContext;
    MediaInfo items;
    /**
     * One value for the whole adapter, so every row's like request writes into the same field.
     */
    private int countLike;
    private List<MediaInfo> videos;


    public SongsAdapterTab(Context context, List<ModelSong.Item> items, OnItemClickListener listener) {
        this.originalList = items;
        this.filterList = items;
        this.listener = listener;
        this.mContext = context;
        this.countLike = countLike;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        public TextView title, singer, countView, countRec,countLikes;
        private TextView tvSubscription;
        private ImageButton mPlay, btnSing;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.song_title);
            singer = view.findViewById(R.id.singer);
            countView = view.findViewById(R.id.view_count);
            countRec = view.findViewById(R.id.record_count);
            icon = view.findViewById(R.id.song_icon);
            mPlay = view.findViewById(R.id.btn_play);
            btnSing = view.findViewById(R.id.btnSing);
            tvSubscription = view.findViewById(R.id.tvSubscription);
            countLikes =  view.findViewById(R.id.countLike);
        }

        /**
         * position is the index in filterList, not originalList, and is passed unchanged to every
         * listener callback.
         */
        public void bind(final ModelSong.Item item, final OnItemClickListener listener, final int position) {
            title.setText(item.title);
            singer.setText(item.artist);
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            // Sends one request per bind, keyed by songId and Global.sessionId. Because countLike
            // is shared, the response that arrives last sets it, whatever row it came from.
            ModelSong.getExtraInfo(item.songId,
                    Global.sessionId, (like, view, vocalAccMasterId, accFriendly, msg, httpCode) -> {
                        countLike = like;
                    });

            // Whatever the locale language, each count is shown as its value followed by a space,
            // so listen 120 becomes "120 ".
            if (language.equals("in")) {
                countView.setText(item.listen + " ");

            } else {
                countView.setText(item.listen + " ");
            }

            if (language.equals("in")) {
                countLikes.setText(item.like + " ");

            } else {
                countLikes.setText(item.like + " ");
            }

            if (language.equals("in")) {
                countRec.setText(item.countRec + " ");

            } else {
                countRec.setText(item.countRec + " ");
            }


            // A null uriSong shows the subscription label in place of play and sing. A null
            // item.subscription leaves the label empty.
            if (item.uriSong == null) {
                btnSing.setVisibility(View.GONE);
                tvSubscription.setVisibility(View.VISIBLE);
                mPlay.setVisibility(View.GONE);
                tvSubscription.setText(item.subscription == null ? "" : item.subscription.toUpperCase());

            } else {
                btnSing.setVisibility(View.VISIBLE);
                tvSubscription.setVisibility(View.GONE);
                mPlay.setVisibility(View.VISIBLE);
            }

            // fit() makes Picasso wait until the icon has been measured, then crops the poster to
            // that size with rounded corners.
            Picasso.get().load(item.urlPoster)
                    .transform(new RoundedTransformation(4, 1))
                    .centerCrop()
                    .fit()
                    .into(icon);

            // Holders are recycled, so the listeners are set again on every bind. Each lambda
            // captures the current item and position, which replaces the row's previous ones.
            btnSing.setOnClickListener(view -> {
                listener.onItemClickSing(item, position, items, view);
            });

            itemView.setOnClickListener(view -> {
                listener.onItemClick(item, position);
            });

            mPlay.setOnClickListener(view -> {
                listener.onItemClickListen(item, position, mPlay);
            });

            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            itemView.setOnLongClickListener(view -> {
                listener.onLongClick(item, position);
                return true;
            });


            // While Global.isFirstly is set, row 0 hands its buttons and view to onFirstly on
            // every bind, including rebinds after scrolling back to the top.
            if (Global.isFirstly) {
                if (Objects.equals(position, 0)) {
                    listener.onFirstly(mPlay, btnSing, itemView);
                }
            }

            // Sets the icon height to two thirds of its laid-out width, so width 300 px gives
            // height 200. The listener removes itself after the first pass, because
            // setLayoutParams starts another layout that would call it again. A new listener is
            // added on each bind.
            ViewTreeObserver vto = icon.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                int width = icon.getWidth();
                                ViewGroup.LayoutParams params =
                                        icon.getLayoutParams();
                                double height = (double) width * 2 / 3;
                                params.height = (int) height;
                                icon.setLayoutParams(params);
                                icon.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            }
                        });
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ModelSong.Item item, int position);

        /**
         * items is the adapter's MediaInfo field, passed as it stands.
         */
        void onItemClickSing(ModelSong.Item item, int position, MediaInfo items, View view);

        void onLongClick(ModelSong.Item item, int position);

        void onItemClickListen(ModelSong.Item item, int position, ImageButton view);

        void onFirstly(ImageButton mPlay, ImageButton btnSing, View view);
    }

    @Override
    public SongsAdapterTab.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_songs_tab, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // holder.bind reads from filterList, so the position must be valid for the current
        // filtered list.
        holder.bind(filterList.get(position), listener, position);
        if (Global.isFirstly) {
            if (Objects.equals(position, 0)) {
            }
        }

    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }


    /**
     * Empty or null text restores a copy of all items. Otherwise an item is kept when its artist
     * or title contains the text, ignoring case, so "lov" keeps the title "Love Me". Both artist
     * and title must be non-null. Lowercasing uses the default locale.
     */
    public void setFilter(String text) {
        filterList = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            filterList.addAll(originalList);
        } else {
            for (ModelSong.Item data : originalList) {
                if (data.artist.toLowerCase().contains(text.toLowerCase())
                        || data.title.toLowerCase().contains(text.toLowerCase())
                ) {

                    filterList.add(data);
                }
            }
        }
        // Redraws the whole list, because rows may have been removed or added anywhere.
        notifyDataSetChanged();
    }


}
