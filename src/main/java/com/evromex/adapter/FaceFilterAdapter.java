/*
 * Shows face filters as rows with a circular preview and a name, and marks the one the user last
 * tapped. A tap reports the filter to the listener, records its position in selectedPosition and
 * redraws every row. bind then shows the marker only on the row whose position matches and hides
 * it on all others.
 */
package com.evromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evromex.model.FaceFilter;
import com.evromex.mydiosingapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FaceFilterAdapter extends RecyclerView.Adapter<FaceFilterAdapter.MyViewHolder> {

    private static final String TAG = FaceFilterAdapter.class.getSimpleName();

    private List<FaceFilter> mList;
    private Context mContext;
    private final OnItemClickListener mListener;
    /**
     * -1 means no filter has been tapped yet, so no row matches and every marker starts hidden.
     */
    private Integer selectedPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(FaceFilter item, int position);
    }

    public FaceFilterAdapter(OnItemClickListener listener, List<FaceFilter> list, Context context) {
        this.mListener = listener;
        this.mList = list;
        this.mContext = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_face_filter, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        holder.bind(mList.get(i), mListener, i);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView imgPhoto;
        private CircleImageView imgSelected;
        private TextView tvName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imgPhoto = itemView.findViewById(R.id.img_item_photo);
            imgSelected = itemView.findViewById(R.id.img_item_selected);
            tvName = itemView.findViewById(R.id.tv_item_name);
        }

        public void bind(FaceFilter item, final OnItemClickListener listener, int position) {
            // The position is captured at bind time, so the click reports the index this row had
            // when it was last bound.
            itemView.setOnClickListener(view -> {
                listener.onItemClick(item, position);
                selectedPosition = position;
                // A full refresh is needed because the previously marked row must be bound again
                // to hide its marker.
                notifyDataSetChanged();
            });

            tvName.setText(item.getName());
            // selectedPosition is an Integer and is unboxed for this comparison.
            if (selectedPosition == position){
                imgSelected.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE keeps the marker's layout space, so the row's size does not change
                // when the selection moves.
                imgSelected.setVisibility(View.INVISIBLE);
            }
            // A photo id of 0 is treated as no image, and a fixed drawable is shown instead.
            if (item.getPhoto() != 0){
                imgPhoto.setImageResource(item.getPhoto());
            }else {
                imgPhoto.setImageResource(R.drawable.ic_left_back);
            }

        }
    }

}
