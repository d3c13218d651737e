/*
 * Builds a singer page as one RecyclerView. Position 0 is a header row with the song title,
 * artist, record and view counts, likes and an expandable description; each later position is one
 * ModelSinger.Item recording. Every row inflates list_header_singer_tab. The header's values come
 * from constructor arguments kept in adapter fields, while item rows are bound from mList shifted
 * by one position. Like taps go to the listener, and updateCountLike later refreshes the like
 * count in the header holder that was remembered during binding.
 */
package com.evromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evromex.config.Global;
import com.evromex.library.Helper;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelSinger;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Objects;

public class SingerAdapter extends RecyclerView.Adapter<SingerAdapter.MyViewHolder> {

    final String TAG="SingerAdapter";
    /**
     * Header data, read by bind0 each time the header row is bound.
     */
    private String urlPicSong, title, artist;
    private int recCounter;
    private int countLike;
    private int countViewer;
    /**
     * The holder last bound at position 0; updateCountLike writes to the header through it.
     */
    private MyViewHolder artistView;
    private String desc;

    private List<ModelSinger.Item> mList;
    private final OnItemClickListener listener;
    private Context mContext;

    public interface OnItemClickListener {
        public void onItemClick(ModelSinger.Item item, int position);
        /**
         * Raised by the row's play button, while onItemClick comes from a tap on the row itself.
         */
        public void onItemClickListen(ModelSinger.Item item, int position);

        /**
         * Raised both by the header's like button and by its like-count text, and carries no item
         * or position.
         */
        public void onItemArtistClickLike();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View.OnClickListener onLikeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemArtistClickLike();
            }
        };

        /**
         * Toggles the description between two lines and unlimited lines. Integer.MAX_VALUE marks
         * the expanded state, so any smaller limit counts as collapsed and the next tap expands
         * it. The more button turns with the matching rotation animation.
         */
        View.OnClickListener onMoreClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation;
                if (tvDesc.getMaxLines() < Integer.MAX_VALUE) {
                    tvDesc.setMaxLines(Integer.MAX_VALUE);

                    animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_180a);
                }
                else {
                    tvDesc.setMaxLines(2);

                    animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_180b);
                }
                btnDescMore.startAnimation(animation);
            }
        };
        private TextView singer;
        private TextView time;
        private TextView likeCount;
        private TextView playCount;
        private ImageView icon;
        private ImageButton mPlay;

        private TextView titleHeader,nameHeader,timeHeader,viewhead;
        private ImageView iconHeader;

        private Button btnDescMore;
        private TextView tvDesc,tvMore,tvLike,tvViewer,tvPlusOne;
        private RelativeLayout containerDesc;
        private Button btnLike;

        /**
         * viewType equals the adapter position, so only position 0 looks up the header views; in
         * every other holder those fields stay null.
         */
        public MyViewHolder(View view, int viewType) {
            super(view);
            if (viewType == 0) {
                titleHeader = view.findViewById(R.id.listen_title);
                nameHeader = view.findViewById(R.id.listen_name);
                timeHeader = view.findViewById(R.id.listen_time);
                viewhead = view.findViewById(R.id.listen_time_all);
                iconHeader = view.findViewById(R.id.profile_img);

                btnLike = view.findViewById(R.id.like_btn);

                //======================== tentang artist
                btnDescMore  = view.findViewById(R.id.btnDescMore);
                tvDesc  = view.findViewById(R.id.tvDesc);
                tvLike  = view.findViewById(R.id.countLike);
                tvMore  = view.findViewById(R.id.tvMore);
                tvViewer  = view.findViewById(R.id.tvViewerCounter);
                tvPlusOne  = view.findViewById(R.id.tvPlusOne);
                containerDesc  = view.findViewById(R.id.containerDesc);
            }

        }

        public void bind0() {
            titleHeader.setText(title);
            nameHeader.setText(artist);
            timeHeader.setText(recCounter  + " records");
            viewhead.setText(countViewer+" view ");
            Picasso.get().load(urlPicSong).fit().into(iconHeader);

            // The viewer text is a formatted string resource that takes the Helper.formatNumber
            // result as its argument.
            String strViewer = mContext.getString(R.string.viewer, Helper.formatNumber(countViewer));

            tvLike.setText(Helper.formatNumber(countLike));
            tvViewer.setText(strViewer);
            tvDesc.setText(desc);

            if (desc==null || desc.length()==0){
                containerDesc.setVisibility(View.GONE);
            }

            btnLike.setOnClickListener(onLikeClick);
            tvLike.setOnClickListener(onLikeClick);
            tvDesc.setOnClickListener(onMoreClick);
            btnDescMore.setOnClickListener(onMoreClick);
            tvMore.setOnClickListener(onMoreClick);
        }

        public void bind(final ModelSinger.Item item, final OnItemClickListener listener, int position) {
            // userId is converted to a string before it is compared with Global.getUserId();
            // Objects.equals returns false rather than throwing when the stored id is null.
            if(Objects.equals(String.valueOf(item.userId), Global.getUserId())) {
                singer.setText(R.string.you);
            }
            else {
                singer.setText(item.name);
            }
            time.setText(item.dtUpload);
            likeCount.setText(String.valueOf(item.countLike));
            playCount.setText(String.valueOf(item.countListen));
            // A null poster URL falls back to Global.uriProfil with the same crop and rounding.
            if (item.urlPoster != null) {
                Picasso.get().load(item.urlPoster)
                        .centerCrop()
                        .fit()
                        .transform(new RoundedTransformation(10, 1))
                        .into(icon);
            }
            else {
                Picasso.get().load(Global.uriProfil)
                        .centerCrop()
                        .fit()
                        .transform(new RoundedTransformation(10, 1))
                        .into(icon);
            }

            itemView.setOnClickListener(v -> listener.onItemClick(item, position));
            mPlay.setOnClickListener(v -> listener.onItemClickListen(item, position));
        }

        public void updateCountLike() {
            tvLike.setText(Helper.formatNumber(countLike));
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fly_plusone);
            tvPlusOne.startAnimation(animation);
        }
    }

    public SingerAdapter(Context mContext, List<ModelSinger.Item> mList, OnItemClickListener listener, String urlPicSong, String title, String artist, int recCounter, int countLike, int countViewer, String desc) {
        this.mList = mList;
        this.listener = listener;
        this.mContext = mContext;
        this.urlPicSong = urlPicSong;
        this.title = title;
        this.artist = artist;
        this.recCounter = recCounter;
        this.countLike = countLike;
        this.countViewer = countViewer;
        this.desc = desc;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_header_singer_tab, parent, false);

        return new MyViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Position 0 is the header. Item rows map to mList index position - 1, so position 3 shows
        // mList.get(2), and that shifted index is what the listener receives.
        if (position > 0)
            holder.bind(mList.get(position - 1), listener, position - 1);
        else {
            artistView = holder;
            holder.bind0();
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, so an empty mList still shows the header.
        return mList.size() + 1;
    }

    /**
     * Call this only after the header has been bound, since artistView is set in onBindViewHolder
     * at position 0. The header's like text and +1 animation are updated in place without
     * notifying the adapter.
     */
    public void updateCountLike(int countLike, Context context) {
        this.countLike = countLike;

        Toast.makeText(context,"ss",Toast.LENGTH_LONG).show();
        artistView.updateCountLike();
    }

    /**
     * Returning the position gives every position its own view type, which is how
     * onCreateViewHolder knows to set up the header at 0; as a result, RecyclerView never reuses a
     * holder for a different position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
