/*
 * Lists local clips by file path, each with a thumbnail and a checkbox, and reports check changes
 * to a listener. Unlike ClipAdapter, it keeps its own set of checked paths, so bind can restore a
 * recycled row's state without asking the caller. Selections last only as long as this adapter
 * instance.
 */
package com.evromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evromex.library.RoundedTransformation;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClipLocalAdapter extends RecyclerView.Adapter<ClipLocalAdapter.MyViewHolder> {

    private List<String> itemList;
    private Context mContext;
    private final OnItemClickListener listener;
    /**
     * Paths currently checked; because this is a set, two list entries with the same path share
     * one checked state.
     */
    private final Set<String> checkedItems = new HashSet<>();

    public interface OnItemClickListener {
        void onItemLocalSelected(String item, int position);
        void onItemLocalUnselected(String item, int position);
    }

    public ClipLocalAdapter(Context context, List<String> itemList, OnItemClickListener listener) {
        this.itemList = itemList;
        this.listener = listener;
        this.mContext = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view;

        view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_select_clips, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        // The position is the list index directly, since there is no leading extra row.
        holder.bind(itemList.get(i), listener, i);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView clip;
        private CheckBox ceklist;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            clip = itemView.findViewById(R.id.clip);
            ceklist = itemView.findViewById(R.id.checkBox);
        }


        public void bind(String item, final OnItemClickListener listener, int position) {

            // Each entry is treated as a file-system path.
            Picasso.get().load(new File(item))
                    .transform(new RoundedTransformation(10, 1))
                    .centerCrop()
                    .fit()
                    .into(clip);

            // Detaching the old listener first stops the state restore on the next line from
            // firing callbacks or editing checkedItems on behalf of the clip the recycled row
            // showed before.
            ceklist.setOnCheckedChangeListener(null);
            ceklist.setChecked(checkedItems.contains(item));
            // Checking a box adds its path to checkedItems, so when that row scrolls away and is
            // bound again, the restore step shows it checked.
            ceklist.setOnCheckedChangeListener((compoundButton, b) -> {
                if(b){
                    checkedItems.add(item);
                    listener.onItemLocalSelected(item, position);
                }else{
                    checkedItems.remove(item);
                    listener.onItemLocalUnselected(item, position);
                }
            });

        }

    }

}
