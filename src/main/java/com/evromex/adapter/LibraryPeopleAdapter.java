/*
 * Shows another user's recordings as square grid cells over a searchable view of the list. The
 * constructor makes the shown list the same object as the full list. setFilter replaces the shown
 * list with a fresh ArrayList of matches, and every count and bind reads from it. After layout,
 * each cell is made square and loads a poster, falling back to a profile image; taps go to
 * OnItemClickListener.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evromex.config.Global;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelLibraryPeople;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LibraryPeopleAdapter extends RecyclerView.Adapter<LibraryPeopleAdapter.MyViewHolder> {

    private List<ModelLibraryPeople.Item> songesList;
    /**
     * The items actually displayed. Positions passed to the listener index into this list, not
     * into songesList.
     */
    private List<ModelLibraryPeople.Item> filterList;
    private final OnItemClickListener listener;
    private Context mContext;

    public LibraryPeopleAdapter(Context contxt, List<ModelLibraryPeople.Item> songesList, OnItemClickListener listener) {
        this.songesList = songesList;
        this.filterList = songesList;
        this.listener = listener;
        mContext=contxt;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_listen, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(filterList.get(position),listener,position);
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    /**
     * A null or empty search restores every item. Otherwise it keeps items whose title or name
     * contains the text, ignoring case, so "lo" matches the title "Hello". Both fields must be
     * non-null here. songesList itself is left unchanged.
     */
    public void setFilter(String search) {
        filterList = new ArrayList<>();
        if (TextUtils.isEmpty(search)) {
            filterList.addAll(songesList);
        } else {
            for (ModelLibraryPeople.Item list : songesList) {
                if (list.title.toLowerCase().contains(search.toLowerCase()) || list.name.toLowerCase().contains(search.toLowerCase())) {
                    filterList.add(list);
                }
            }
        }
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(ModelLibraryPeople.Item item, int position);
        void onItemClickListen(ModelLibraryPeople.Item item, int position);
    }

    /**
     * Unlike LibraryAdapter's holder, this one has no delete overlay and no long-press handling.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView liker;
        private TextView viewer;
        private ImageView icon;
        private ImageButton mPlay;
        private RelativeLayout item_layout;

        public MyViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.listen_song);
            liker = v.findViewById(R.id.listen_like);
            viewer = v.findViewById(R.id.listen_viewer);
            icon = v.findViewById(R.id.listen_icon);
            mPlay = v.findViewById(R.id.btn_play);
            item_layout = v.findViewById(R.id.item_layout);
        }

        public void bind(ModelLibraryPeople.Item items, OnItemClickListener listener, int position) {
            title.setText(items.title);
            ViewTreeObserver observer = item_layout.getViewTreeObserver();
            if (observer.isAlive()) {
                // Make the cell square once its width is known, then load the poster
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int width = item_layout.getWidth();
                        // The listener stays registered until a non-zero width arrives, then sets
                        // the height to the width; for example, 240 px wide becomes 240 px tall.
                        // The cast assumes a GridLayoutManager parent.
                        if(width != 0) {
                            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) item_layout.getLayoutParams();
                            params.height = width;
                            item_layout.setLayoutParams(params);

                            item_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // A null urlPoster falls back to Global.uriProfil, so every completed
                            // layout issues an image request.
                            if (items.urlPoster != null) {
                                Picasso.get().load(items.urlPoster).centerInside().fit().transform(new RoundedTransformation(10, 1)).into(icon);
                            } else {
                                Picasso.get().load(Global.uriProfil).centerInside().fit().transform(new RoundedTransformation(10, 1)).into(icon);
                            }
                        }
                    }
                });
            }
            liker.setText(String.valueOf(items.countLike));
            viewer.setText(String.valueOf(items.countListen));
            itemView.setOnClickListener(v -> listener.onItemClick(items, position));
            mPlay.setOnClickListener(v -> listener.onItemClickListen(items, position));
            // Tapping the cell body fires the play button's handler, so it reports
            // onItemClickListen rather than onItemClick.
            item_layout.setOnClickListener(v -> mPlay.performClick());
        }
    }
}
