/*
 * Shows artists as a single-choice list, where each row is a name with a tick image, and tracks
 * which artist is selected. selectedArtistId decides the tick state on bind, and lastIvSelected
 * remembers the tick view currently shown so a new selection can hide it. A tap asks the
 * IItemClick callback first and only changes the selection when the callback returns true.
 */
package com.evromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evromex.model.ModelArtist;
import com.evromex.mydiosingapp.R;

import java.util.ArrayList;
import java.util.List;

public class SelectArtistReferralAdapter extends RecyclerView.Adapter<SelectArtistReferralAdapter.ViewHolder> {

    final String TAG = "SelAtstReferralAdapter";
    private Context mContext;
    private List<ModelArtist.ArtistItem> mList = new ArrayList<>();
    private IItemClick callback;
    /**
     * Compared against ArtistItem.artistId in bind; the constructor value marks the initial
     * selection.
     */
    private int selectedArtistId;
    private ImageView lastIvSelected;

    public SelectArtistReferralAdapter(Context context, List<ModelArtist.ArtistItem> list, IItemClick callback, int selectedArtistId) {
        this.mContext = context;
        this.mList = list;
        this.callback = callback;
        this.selectedArtistId = selectedArtistId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_artist_simple, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Bind views with datas.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface IItemClick {
        /**
         * Returning false rejects the tap and leaves the current selection and tick unchanged.
         */
        boolean onItemClick(ModelArtist.ArtistItem artistItem);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final String TAG = "ViewHolder";
        TextView tvArtist;
        ImageView ivSelected;

        public ViewHolder(View view) {
            super(view);

            tvArtist = view.findViewById(R.id.tvArtist);
            ivSelected = view.findViewById(R.id.ivSelected);
        }

        /**
         * Each bind replaces the click listener with a new one that captures the newly bound
         * position.
         */
        public void bind(final int position) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guards a position captured at bind time in case the list has since become
                    // shorter than it.
                    if (mList.size() <= position)
                        return;

                    ModelArtist.ArtistItem artistSong = mList.get(position);

                    if (callback.onItemClick(artistSong)){
                        selectedArtistId = artistSong.artistId;
                        ivSelected.setVisibility(View.VISIBLE);

                        // Hides the previous tick only when it is another row's view, so
                        // re-tapping the selected row keeps its tick visible.
                        if (lastIvSelected != null && lastIvSelected != ivSelected)
                            lastIvSelected.setVisibility(View.INVISIBLE);

                        lastIvSelected = ivSelected;
                    }
                }
            });

            ModelArtist.ArtistItem rowItem = mList.get(position);
            tvArtist.setText(rowItem.artist);

            // The tick is reset from selectedArtistId on every bind because the holder may be
            // reused from another row; the matching row becomes lastIvSelected.
            if (rowItem.artistId == selectedArtistId){
                ivSelected.setVisibility(View.VISIBLE);
                lastIvSelected = ivSelected;
            }
            else {
                ivSelected.setVisibility(View.INVISIBLE);
            }
        }
    }
}
