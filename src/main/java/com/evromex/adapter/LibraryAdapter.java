/*
 * Shows a user's recordings as square grid cells with a poster, title, and like and listen counts,
 * and reports taps through OnItemClickListener. onBindViewHolder passes each item to
 * MyViewHolder.bind. bind resets the cell, waits for layout to size it and choose a poster source,
 * and wires the handlers. Long-pressing a cell swaps its play button for a delete/cancel overlay.
 * The host removes entries with deleteItem or deleteItemByRecordingId, which edit the list it
 * passed in and then redraw the whole grid.
 */
package com.evromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evromex.config.DatabaseConfig;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelLibrary;
import com.evromex.mydiosingapp.AppMain;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.MyViewHolder> {

    /**
     * Held by reference, so the deletes below also change the caller's list, and the caller's own
     * edits show up after the next notify.
     */
    private List<ModelLibrary.Item> songesList;
    private final OnItemClickListener listener;
    private Context mContext;
    final String TAG = "LibraryAdapter";

    public LibraryAdapter(Context contxt, List<ModelLibrary.Item> songesList, OnItemClickListener listener) {
        this.songesList = songesList;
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
        holder.bind(songesList.get(position),listener,position);
    }

    @Override
    public int getItemCount() {
        return songesList.size();
    }

    /**
     * List.remove throws IndexOutOfBoundsException outside 0..size-1. notifyDataSetChanged rebinds
     * every cell, which re-captures the shifted positions in each cell's click handlers.
     */
    public void deleteItem(int position)
    {
        songesList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Builds a probe item carrying only recordingId and searches with indexOf, so whether anything
     * matches depends on how ModelLibrary.Item defines equals. An unknown id leaves the list and
     * the grid untouched.
     */
    public void deleteItemByRecordingId(String recordingId)
    {
        int index;
        ModelLibrary.Item item;
        item = new ModelLibrary.Item();
        item.recordingId = recordingId;
        index = songesList.indexOf(item);
        if( index < 0 )
            return;
        songesList.remove(index);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(ModelLibrary.Item item, int position);
        void onItemClickListen(ModelLibrary.Item item, int position);
        void onDeleteClick(ModelLibrary.Item item, int position);
        void onUploadClick(ModelLibrary.Item item, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView liker;
        private TextView viewer;
        private ImageView icon;
        private ImageView icDelete;
        private ImageView icCancel;
        private ImageButton mPlay;
        private LinearLayout layout_longclick;

        RelativeLayout item_layout;


        public MyViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.listen_song);
            liker = v.findViewById(R.id.listen_like);
            viewer = v.findViewById(R.id.listen_viewer);
            icon = v.findViewById(R.id.listen_icon);
            icDelete = v.findViewById(R.id.iv_delete);
            icCancel = v.findViewById(R.id.iv_cancel);
            mPlay = v.findViewById(R.id.btn_play);
            layout_longclick = v.findViewById(R.id.layout_longclick);
            item_layout = v.findViewById(R.id.item_layout);
        }

        /**
         * Holders are recycled, so the overlay is hidden and play is shown on every bind, undoing
         * a long-press left over from another item before the new item's handlers are attached.
         */
        public void bind(ModelLibrary.Item items, OnItemClickListener listener, int position) {

            title.setText(items.title);
            layout_longclick.setVisibility(View.GONE);
            mPlay.setVisibility(View.VISIBLE);
            ViewTreeObserver observer = item_layout.getViewTreeObserver();
            if (observer.isAlive()) {
                // Make the cell square once its width is known, then load the poster
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Width is 0 before the first measure pass, so the listener stays
                        // registered and retries on later layouts. It removes itself only once the
                        // width is real; for example, 300 px wide gives a 300 px tall cell. The
                        // cast below assumes a GridLayoutManager parent.
                        int width = item_layout.getWidth();
                        if(width != 0) {
                            item_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) item_layout.getLayoutParams();
                            params.height = width;
                            item_layout.setLayoutParams(params);

                            // Status 0 first looks for an image beside the local recording, at its
                            // path plus ".jpg". Any other status loads urlPoster.
                            if(items.status==0) {
                                File picSong;
                                picSong = new File(items.localFile+ ".jpg");
                                if ( picSong.exists() )
                                    Picasso.get().load(picSong).centerInside().fit().transform(new RoundedTransformation(10, 1)).into(icon);
                                else
                                {
                                    // Without that file, the recording's clip ids are read from
                                    // the database as one comma-separated string, and the first id
                                    // names a remote poster. A null result issues no load, so the
                                    // icon keeps whatever it showed before.
                                    DatabaseConfig myDB = new DatabaseConfig(AppMain.getContext());
                                    String clipId = myDB.readClipsFromRecording(items.recordingId);
                                    if(clipId != null) {
                                        String[] temp = clipId.split(",");
                                        Picasso.get().load("https://media.example/poster/" + temp[0] + ".jpg").centerInside().fit().transform(new RoundedTransformation(10, 1)).into(icon);
                                    }
                                }
                            }
                            else
                            {
                                Picasso.get().load(items.urlPoster).centerInside().fit().transform(new RoundedTransformation(10, 1)).into(icon);
                            }
                        }
                    }
                });
            }

            liker.setText(String.valueOf(items.countLike));
            viewer.setText(String.valueOf(items.countListen));


            itemView.setOnClickListener(v -> listener.onItemClick(items, position));
            mPlay.setOnClickListener(v -> listener.onItemClickListen(items, position));
            // Tapping the cell body reuses the play button's handler, so it reports
            // onItemClickListen, not onItemClick.
            item_layout.setOnClickListener(v -> mPlay.performClick());
            // Both long-press handlers return true, so no click follows the long press. Each shows
            // the delete/cancel overlay in place of the play button.
            mPlay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mPlay.setVisibility(View.GONE);
                    layout_longclick.setVisibility(View.VISIBLE);
                    return true;
                }
            });
            item_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mPlay.setVisibility(View.GONE);
                    layout_longclick.setVisibility(View.VISIBLE);
                    return true;
                }
            });
            icDelete.setOnClickListener(v -> listener.onDeleteClick(items, position));
            // Cancel only restores the normal state inside the cell; the listener is not told.
            icCancel.setOnClickListener(v -> {
                layout_longclick.setVisibility(View.GONE);
                mPlay.setVisibility(View.VISIBLE);
            });
        }
    }
}
